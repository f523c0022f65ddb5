/*
 * Download handler that sets a finished avatar bitmap on the view it was bound to.
 */
package com.taldatec.yueta.contact;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.yueta.widget.IconWidget;

class LatestContactImageListener extends BitmapImageHandler {

	final LatestContactAdapter adapter;

	LatestContactImageListener(LatestContactAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onBitmapLoaded(View view, String url, Bitmap bitmap) {
		// ImageView is checked first, so the IconWidget branch runs only for views that are not
		// ImageViews. Any other view type is left unchanged.
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else if (view instanceof IconWidget) {	
			((IconWidget) view).setImageBitmap(bitmap);
		}
	}
}
