/*
 * Puts a downloaded bitmap into the view that requested it through onBitmapLoaded; views that are
 * not ImageViews are left unchanged.
 */
package com.taldatec.yueta.user;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.taldatec.net.download.BitmapImageHandler;

class AvatarImageListener extends BitmapImageHandler {
	final UserInfoFillActivity activity;

	AvatarImageListener(
			UserInfoFillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBitmapLoaded(View view, String url, Bitmap bitmap) {
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			imageView.setImageBitmap(bitmap);
		}
	}
}
