/*
 * Confirm button handler for the gender warning dialog; it does nothing itself, so pressing it
 * only closes the dialog as alert buttons do.
 */
package com.taldatec.yueta.user;

import android.content.DialogInterface;

class GenderDialogOkListener implements DialogInterface.OnClickListener {

	final GenderCheckListener genderListener;

	GenderDialogOkListener(GenderCheckListener genderListener) {
		this.genderListener = genderListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
