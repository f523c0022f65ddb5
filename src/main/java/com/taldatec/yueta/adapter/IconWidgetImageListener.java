/*
 * Image callback for BlackListAdapter. It puts a loaded bitmap into the view through
 * setImageBitmaConvert, but only when that view is an IconWidget; other views are left alone.
 */
package com.taldatec.yueta.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.taldatec.net.download.BitmapImageHandler;
import com.taldatec.yueta.widget.IconWidget;

class IconWidgetImageListener extends BitmapImageHandler {
	final BlackListAdapter adapter;

	IconWidgetImageListener(BlackListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onBitmapLoaded(View view, String url, Bitmap bitmap) {
		if (view instanceof IconWidget) {
			((IconWidget) view).setImageBitmaConvert(bitmap);
		}

	}
}
