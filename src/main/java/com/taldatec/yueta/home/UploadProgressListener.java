/*
 * A ViewDownloadTask that also mirrors progress into a container, a percentage text and a progress
 * bar. Each onProgress call posts an UploadProgressUpdater to the activity's UI thread, then
 * passes the call on to the base class.
 */
package com.taldatec.yueta.home;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.net.download.ImageViewHandler;
import com.taldatec.net.download.ViewDownloadTask;
import com.taldatec.yueta.model.ImageRequest;

/**
 * Shows the task's progress in the given views on the UI thread.
 */
class UploadProgressListener extends ViewDownloadTask
{
	final View container;
	final TextView progressText;
	final ProgressBar progressBar;
	final HomeActivity activity;
	
	UploadProgressListener(HomeActivity activity, String tag, ImageRequest request, ImageViewHandler imageViewHandler, View container, TextView progressText, ProgressBar progressBar) {
		super(tag, request, imageViewHandler);
		this.activity= activity;
		this.container = container;
		this.progressText =progressText;
		this.progressBar = progressBar;
	}
	
	@Override
	public void onProgress(int done, int total)
	{
		// Views are changed only through runOnUiThread, and each updater keeps its own copy of
		// done and total for this call.
		activity.runOnUiThread(new UploadProgressUpdater(this, done, total));
		
		super.onProgress(done, total);
	}
}
