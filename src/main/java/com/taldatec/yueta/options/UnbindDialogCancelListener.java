/*
 * Dialog button handler with an empty onClick, so choosing it leaves both stored tokens and the
 * bound rows unchanged.
 */
package com.taldatec.yueta.options;

import android.content.DialogInterface;

class UnbindDialogCancelListener implements DialogInterface.OnClickListener {
	final YueTaOptionsActivity activity;

	UnbindDialogCancelListener(YueTaOptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
