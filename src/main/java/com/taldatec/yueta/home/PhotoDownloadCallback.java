/*
 * Download task for the large photo that forwards progress reports to the popup's progress text
 * and bar.
 */
package com.taldatec.yueta.home;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.net.download.ImageViewHandler;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.model.ImageRequest;

class PhotoDownloadCallback extends ViewDownloadTask {

	final PhotoLoadRunnable owner;
	final TextView progressText;
	final ProgressBar progressBar;

	PhotoDownloadCallback(PhotoLoadRunnable owner, String uri, ImageRequest request,
			ImageViewHandler imageHandle, TextView progressText, ProgressBar progressBar) {
		super(uri, request, imageHandle);
		this.owner = owner;
		this.progressText = progressText;
		this.progressBar = progressBar;
	}
	
	@Override
	public void onProgress(final int progress, final int max) {
		// Each progress report is handed to a ProgressUiRunnable through runOnUiThread, so the
		// views are changed on the UI thread. It then calls the base handling.
		owner.holder.activity.runOnUiThread(new ProgressUiRunnable(this, progress, max));
		
		super.onProgress(progress, max);
	}
}
