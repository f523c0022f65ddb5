/*
 * Image load callback that delivers bitmaps only to IconWidget targets.
 */
package com.taldatec.yueta.home;

import android.graphics.Bitmap;
import android.view.View;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.yueta.widget.IconWidget;

class IconImageLoadListener extends BitmapImageHandler {
	
	final HomeActivity activity;

	IconImageLoadListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBitmapLoaded(View target, String uri, Bitmap bitmap) {
		// Other view types are ignored. The bitmap is passed on even when it is null.
		if (target instanceof IconWidget) {
			((IconWidget) target).setImageBitmap(bitmap);
		}
	}

}
