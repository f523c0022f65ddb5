/*
 * Turns loaded image bytes into a Bitmap, decoding and caching it by URL only when no bitmap
 * arrived with the message, and hands it to the subclass through onBitmapLoaded.
 */
package com.taldatec.net.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.taldatec.yueta.util.BitmapCache;

public abstract class BitmapImageHandler extends ImageViewHandler {
	public abstract void onBitmapLoaded(View view, String url, Bitmap bmp);

	@Override
	public void onImageLoaded(View view, String url, byte[] bytes, Bitmap bmp) {
		if (bmp == null) {
			bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			BitmapCache.putBitmap(url, bmp);
		}
		onBitmapLoaded(view, url, bmp);
	}
}
