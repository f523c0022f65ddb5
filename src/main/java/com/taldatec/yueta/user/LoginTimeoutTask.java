/*
 * When run, closes the login progress dialog and shows the alert message, but only if the dialog
 * is still up, so it does nothing once a login result has dismissed it.
 */
package com.taldatec.yueta.user;

import android.widget.Toast;

import com.taldatec.yueta.R;

class LoginTimeoutTask implements Runnable {

	final UserLoginActivity activity;

	LoginTimeoutTask(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			Toast.makeText(activity,
					activity.getResources().getString(R.string.alert_message),
					Toast.LENGTH_SHORT).show();
		}
	}
}
