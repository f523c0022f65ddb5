/*
 * Runnable that writes one progress snapshot into the progress text and bar of
 * ViewFullPictureActivity.
 */
package com.taldatec.yueta.chat;

import android.view.View;

class PictureProgressUpdater implements Runnable {
	final PictureProgressTask task;
	final int percent;

	PictureProgressUpdater(PictureProgressTask task, int percent, int total) {
		this.task = task;
		this.percent = percent;
		this.total = total;
	}

	final int total;

	@Override
	public void run() {
		// For example, percent 512 and total 2048 show "25%"; once percent reaches total, the
		// loading layout is hidden.
		task.activity.fileSizeView.setText(percent * 100 / total + "%");
		task.activity.progressBar.setMax(total);
		task.activity.progressBar.setProgress(percent);
		if (percent >= total) {
			task.activity.loadingLayout.setVisibility(View.GONE);
		}
	}
}
