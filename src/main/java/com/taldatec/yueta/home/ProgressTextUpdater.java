package com.taldatec.yueta.home;

/**
 * Shows completionValue as a percent, e.g. 75 becomes "75%".
 */
class ProgressTextUpdater implements Runnable {

	final HomeActivity activity;

	ProgressTextUpdater(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.degreeOfCompletionText.setText(activity.completionValue + "%");
	}
}
