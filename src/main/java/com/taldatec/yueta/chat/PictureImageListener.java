/*
 * Puts each downloaded bitmap into the view that was bound to that URL.
 */
package com.taldatec.yueta.chat;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.taldatec.net.download.BitmapImageHandler;

class PictureImageListener extends BitmapImageHandler {
	final ViewFullPictureActivity activity;

	PictureImageListener(ViewFullPictureActivity activity) {
		this.activity = activity;
	}

	/**
	 * The bound view must be an ImageView, or the cast throws.
	 */
	@Override
	public void onBitmapLoaded(View view, String url, Bitmap bitmap) {
		((ImageView) view).setImageBitmap(bitmap);
	}

}
