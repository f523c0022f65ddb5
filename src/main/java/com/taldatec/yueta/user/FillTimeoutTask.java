/*
 * Runs after a delay to end a wait on UserInfoFillActivity: if its progress dialog still shows, it
 * closes it and shows a generic alert toast.
 */
package com.taldatec.yueta.user;

import android.widget.Toast;

import com.taldatec.yueta.R;

class FillTimeoutTask implements Runnable {
	final UserInfoFillActivity activity;

	FillTimeoutTask(
			UserInfoFillActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			Toast.makeText(activity,
					activity.getResources().getString(R.string.alert_message),
					Toast.LENGTH_SHORT).show();
		}
	}
}
