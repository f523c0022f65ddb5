/*
 * When a head image loads into an IconWidget, saves the bitmap through the activity, shows it, and
 * records the saved file's path and a head_img tag.
 */
package com.taldatec.yueta.user;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.yueta.widget.IconWidget;

class HeadImageLoadListener extends BitmapImageHandler {

	final UserInfoFillActivity activity;

	HeadImageLoadListener(UserInfoFillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBitmapLoaded(View v, String key,
			Bitmap bitmap) {
		if (v instanceof IconWidget && bitmap != null) {
			activity.saveHeadBitmap(bitmap);
			((IconWidget) v).setImageBitmaConvert(bitmap);
			Uri uri = Uri.fromFile(activity.headImageFile);
			activity.headImagePath = uri.toString().substring(7);
			activity.headImageView.setTag("head_img");
		}
	}
}
