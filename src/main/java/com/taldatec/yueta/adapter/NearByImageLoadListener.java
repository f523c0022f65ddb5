/*
 * Image callback for WishAdapter. It ignores the view, URL and bitmap and calls
 * notifyDataSetChanged on WishAdapter's adapter field, so the list redraws.
 */
package com.taldatec.yueta.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.taldatec.net.download.BitmapImageHandler;

class NearByImageLoadListener extends BitmapImageHandler {
	final WishAdapter adapter;

	NearByImageLoadListener(WishAdapter wishAdapter) {
		this.adapter = wishAdapter;
	}

	@Override
	public void onBitmapLoaded(View view, String url, Bitmap bitmap) {
		adapter.adapter.notifyDataSetChanged();
	}
}
