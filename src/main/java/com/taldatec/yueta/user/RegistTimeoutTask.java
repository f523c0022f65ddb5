/*
 * Posted eight seconds after a registration request: if the loading dialog of UserRegistActivity
 * still shows, it closes it and shows a generic alert toast.
 */
package com.taldatec.yueta.user;

import android.widget.Toast;

import com.taldatec.yueta.R;

class RegistTimeoutTask implements Runnable {
	final UserRegistActivity activity;

	RegistTimeoutTask(
			UserRegistActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
			Toast.makeText(activity,
					activity.getResources().getString(R.string.alert_message),
					Toast.LENGTH_SHORT).show();
		}
	}
}
