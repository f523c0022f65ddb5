/*
 * Image callback for WishResponsePeopleAdapter that sets a loaded avatar onto the view it is
 * given.
 */
package com.taldatec.yueta.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.yueta.widget.IconWidget;

class ResponseImageListener extends BitmapImageHandler {
	final WishResponsePeopleAdapter adapter;

	ResponseImageListener(WishResponsePeopleAdapter wishResponsePeopleAdapter) {
		this.adapter = wishResponsePeopleAdapter;
	}

	@Override
	public void onBitmapLoaded(View view, String url, Bitmap bitmap) {
		// ImageView is checked first, so a view that is both kinds takes the ImageView path. Any
		// other view type gets nothing.
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else if (view instanceof IconWidget) {
			((IconWidget) view).setImageBitmap(bitmap);
		}
	}
}
