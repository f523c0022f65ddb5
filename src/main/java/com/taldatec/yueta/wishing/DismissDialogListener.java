/*
 * Dialog button handler that only dismisses the dialog it was clicked in, whichever button was
 * pressed.
 */
package com.taldatec.yueta.wishing;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	final WishingActivity activity;

	DismissDialogListener(WishingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
