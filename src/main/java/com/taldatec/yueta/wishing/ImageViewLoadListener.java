/*
 * Puts a loaded bitmap into the view it was requested for. The type checks run in order, so a view
 * matching more than one type takes the first matching branch. The image URL is not consulted.
 */
package com.taldatec.yueta.wishing;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.yueta.widget.IconWidget;
import com.taldatec.yueta.widget.IconWidgetBig;

class ImageViewLoadListener extends BitmapImageHandler {

	final WishDetailMyActivity activity;

	ImageViewLoadListener(WishDetailMyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBitmapLoaded(View view, String imageUrl, Bitmap bitmap) {
		// Only ImageView, IconWidget and IconWidgetBig targets are handled; any other view type is ignored.
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else if (view instanceof IconWidget) {
			((IconWidget) view).setImageBitmap(bitmap);
		} else if (view instanceof IconWidgetBig) {
			((IconWidgetBig) view).setImageBitmap(bitmap);
		}
	}

}
