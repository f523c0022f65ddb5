/*
 * Puts a downloaded bitmap onto the view it was requested for. Views other than ImageView or
 * IconWidget are left unchanged.
 */
package com.taldatec.yueta.chat;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.yueta.widget.IconWidget;

final class ChatImageLoader extends BitmapImageHandler {
	@Override
	public void onBitmapLoaded(View iv, String uri, Bitmap bitmap) {
		// The ImageView branch is tested first, so any view matching both types takes that path.
		if (iv instanceof ImageView) {
		((ImageView)iv).setImageBitmap(bitmap);
		} else if (iv instanceof IconWidget) {
			IconWidget iconWidget = (IconWidget)iv;
			iconWidget.setImageBitmap(bitmap);
		}
	}
}
