/*
 * Dialog button handler with an empty onClick, so pressing the button runs no code of its own.
 */
package com.taldatec.yueta.options;

import android.content.DialogInterface;

class LogoutCancelListener implements DialogInterface.OnClickListener {
	final YueTaOptionsActivity activity;

	LogoutCancelListener(YueTaOptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
