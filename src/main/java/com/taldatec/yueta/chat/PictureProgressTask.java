/*
 * Download task for the full-size picture that copies each progress report onto the progress views
 * of ViewFullPictureActivity.
 */
package com.taldatec.yueta.chat;

import com.taldatec.net.download.ImageViewHandler;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.model.ImageRequest;

class PictureProgressTask extends ViewDownloadTask {
	final ViewFullPictureActivity activity;

	PictureProgressTask(ViewFullPictureActivity activity, String url,
			ImageRequest req, ImageViewHandler handler) {
		super(url, req, handler);
		this.activity = activity;
	}

	@Override
	public void onProgress(final int percent, final int total) {
		// The views are updated through runOnUiThread, whichever thread reports the progress,
		// before the base class handles the report.
		activity.runOnUiThread(new PictureProgressUpdater(this, percent, total));
		super.onProgress(percent, total);
	}
}
