/*
 * Positive button handler for a dialog. It closes the dialog and asks the activity to delete the
 * photo identified by the label captured when the dialog was built.
 */
package com.taldatec.yueta.home;

import android.content.DialogInterface;

/**
 * dialog确定接口实现
 **/
class DialogConfirmListener implements DialogInterface.OnClickListener {

	final HomeActivity activity;
	final String label;

	DialogConfirmListener(HomeActivity activity, String label) {
		this.activity = activity;
		this.label = label;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		activity.deletePhoto(label);
	}

}
