/*
 * Dialog button handler whose click does nothing for any button; it just keeps a
 * WishDetailMyActivity reference.
 */
package com.taldatec.yueta.wishing;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {

	final WishDetailMyActivity activity;

	EmptyDialogListener(WishDetailMyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
