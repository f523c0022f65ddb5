/*
 * Relays a task's download outcome to its ImageViewHandler as a message. Errors carry the URL and
 * exception. Successes carry the URL, the bytes and, when the task has an image request, a bitmap
 * decoded to the requested size.
 */
package com.taldatec.net.download;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.IconWidget;

// the download callback control
class ViewDownloadListener implements DownloadListener {
	final ViewDownloadTask task;

	ViewDownloadListener(ViewDownloadTask task) {
		this.task = task;
	}

	@Override
	public void onError(String url, Exception ex) {
		Message msg = new Message();
		msg.what = ImageViewHandler.WHAT_ERROR;
		Bundle bundle = new Bundle();
		bundle.putString(ImageViewHandler.KEY_URL, url);
		bundle.putSerializable(ImageViewHandler.KEY_ERROR, ex);
		msg.setData(bundle);
		task.handler.sendMessage(msg);
	}

	@Override
	public void onSuccess(String url, byte[] bytes) {
		if (task.handler != null) {
			Message msg = new Message();
			msg.what = ImageViewHandler.WHAT_FINISH;
			Bundle bundle = new Bundle();
			bundle.putString(ImageViewHandler.KEY_URL, url);
			bundle.putByteArray(ImageViewHandler.KEY_BYTES, bytes);
			Util.logError("ViewDownloadTask", "OnFinish data: " + bytes);
			if (bytes != null)
				Util.logError("ViewDownloadTask", "OnFinish data len: " + bytes.length);

			// With a request, the bytes are decoded at the requested width and height and
			// optionally made round. The resulting bitmap is cached under both the view key and
			// the URL before being attached to the message.
			if (task.request != null) {
				Bitmap bmp = Util.decodeSmallBitmap(bytes, task.request.width, task.request.height);
				if (bmp != null) {
					if (task.request.rounded) {
						Bitmap newBmp = IconWidget.makeRoundBitmap(bmp);
						// The unrounded source is recycled once the round copy exists, so only the
						// copy is cached and sent.
						bmp.recycle();
						BitmapCache.putBitmapForView(task.request.viewKey, newBmp);
						BitmapCache.putBitmap(url, newBmp);
						bundle.putParcelable(ImageViewHandler.KEY_BMP, newBmp);
					} else {
						BitmapCache.putBitmapForView(task.request.viewKey, bmp);
						BitmapCache.putBitmap(url, bmp);
						bundle.putParcelable(ImageViewHandler.KEY_BMP, bmp);
					}
				}
			}
			msg.setData(bundle);
			task.handler.sendMessage(msg);
		}
	}
}
