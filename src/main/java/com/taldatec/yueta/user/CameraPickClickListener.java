/*
 * Starts a camera capture for the profile picture through the activity's pick helper at 640 by
 * 640, then dismisses the dialog that offered the choice.
 */
package com.taldatec.yueta.user;

import android.app.Dialog;
import android.view.View;

class CameraPickClickListener implements View.OnClickListener {

	final UserInfoFillActivity activity;
	final Dialog dialog;

	CameraPickClickListener(UserInfoFillActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.pickImageHelper.startCaptureWithSize(activity, 0, 640,
				640, 82, 82);
		dialog.dismiss();
	}
}
