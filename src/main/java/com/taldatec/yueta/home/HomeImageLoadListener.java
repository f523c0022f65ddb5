/*
 * Image load callback for the home screen that puts a loaded bitmap into the target ImageView.
 */
package com.taldatec.yueta.home;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.taldatec.net.download.BitmapImageHandler;

class HomeImageLoadListener extends BitmapImageHandler {
	
	final HomeActivity activity;

	HomeImageLoadListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBitmapLoaded(View target, String uri, Bitmap bitmap) {
		// A null bitmap leaves the view's current image unchanged.
		if (bitmap != null) {
			((ImageView) target).setImageBitmap(bitmap);
		}
	}
}
