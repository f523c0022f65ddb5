/*
 * Starts picking a picture from the album for the profile screen through the activity's crop
 * helper at 640 by 640, then dismisses the dialog that offered the choice.
 */
package com.taldatec.yueta.user;

import android.app.Dialog;
import android.view.View;

class AlbumPickClickListener implements View.OnClickListener {

	final UserInfoFillActivity activity;
	final Dialog dialog;

	AlbumPickClickListener(UserInfoFillActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.cropImageHelper.startPickWithPosition(activity, 0, false,
				640, 640, 82, 82);
		dialog.dismiss();
	}
}
