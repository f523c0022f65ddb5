/*
 * Loads the full-size image into the activity's large image view. It picks one of three sources: a
 * local file, the bitmap cache, or a download that reports progress.
 */
package com.taldatec.yueta.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.net.download.DownloadManager;
import com.taldatec.yueta.R;
import com.taldatec.yueta.adapter.HomeAdapter;
import com.taldatec.yueta.util.BitmapCache;

/**
 * 加载大图
 **/
class PhotoLoadRunnable implements Runnable {
	
	final PhotoAnimationListener holder;

	PhotoLoadRunnable(PhotoAnimationListener holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		// URLs under the SD card path are decoded straight from the file on the calling thread.
		if (holder.info.imageUrl.startsWith(HomeAdapter.sdCardPath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(holder.info.imageUrl);
			holder.activity.maxImageView.setImageBitmap(bitmap);
		} else {
			// Remote URLs are looked up in the cache first, so an image already seen is shown
			// without a download.
			Bitmap bitmap = BitmapCache.getBitmap(holder.info.imageUrl);

			if (bitmap != null) {
				holder.activity.maxImageView.setImageBitmap(bitmap);
			} else {
				// On a cache miss, the URL is bound to the view so the handler can place the
				// bitmap when it arrives. The download is then queued with this runnable as its
				// owner, passing the popup's size text and progress bar.
				holder.activity.homeImageHandler.bindView(holder.info.imageUrl,
						holder.activity.maxImageView);

				TextView progressText = (TextView) holder.activity.popupLoadingLayout
						.findViewById(R.id.filesize);
				ProgressBar progressBar = (ProgressBar) holder.activity.popupLoadingLayout
						.findViewById(R.id.progressBar);

				DownloadManager.getInstance().enqueue(
						PhotoLoadRunnable.this,
						new PhotoDownloadCallback(PhotoLoadRunnable.this,
								holder.info.imageUrl, null,
								holder.activity.homeImageHandler, progressText,
								progressBar));
			}
		}
	}

}
