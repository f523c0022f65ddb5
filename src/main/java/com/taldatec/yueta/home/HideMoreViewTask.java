/*
 * Runnable that hides the activity's addDegreeOfCompletionText view, using GONE so the view frees
 * its layout space.
 */
package com.taldatec.yueta.home;

import android.view.View;

class HideMoreViewTask implements Runnable {
	final HomeActivity activity;
	HideMoreViewTask(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.addDegreeOfCompletionText.setVisibility(View.GONE);
	}
}
