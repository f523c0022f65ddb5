/*
 * Applies one download progress report to the large photo's loading popup. It runs on the UI
 * thread.
 */
package com.taldatec.yueta.home;

import android.view.View;

class ProgressUiRunnable implements Runnable {

	final PhotoDownloadCallback owner;
	final int progress;
	final int max;

	ProgressUiRunnable(PhotoDownloadCallback owner, int progress, int max) {
		this.owner = owner;
		this.progress = progress;
		this.max = max;
	}

	@Override
	public void run() {
		owner.owner.holder.activity.popupLoadingLayout.setVisibility(View.VISIBLE);
		// Integer division truncates the percentage, so 350 of 1000 shows 35%.
		int percent = progress * 100 / max;
		owner.progressText.setText(percent + "%");
		owner.progressBar.setMax(max);
		owner.progressBar.setProgress(progress);
		// The popup is hidden once progress reaches max.
		if (progress >= max) {
			owner.owner.holder.activity.popupLoadingLayout.setVisibility(View.GONE);
		}
	}
	
}
