/*
 * Copies the activity's completion value onto the completion progress bar when run.
 */
package com.taldatec.yueta.home;

class ProgressBarUpdater implements Runnable {

	final HomeActivity activity;

	ProgressBarUpdater(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.completionProgressBar.setProgress(activity.completionValue);
	}
}
