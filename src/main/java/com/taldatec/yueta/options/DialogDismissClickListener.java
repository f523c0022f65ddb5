/*
 * Click handler that closes the options activity's progressDialog. That dialog must be non-null
 * when the click happens.
 */
package com.taldatec.yueta.options;

import android.view.View;
import android.view.View.OnClickListener;

class DialogDismissClickListener implements OnClickListener {
	final YueTaOptionsActivity activity;

	DialogDismissClickListener(YueTaOptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.progressDialog.dismiss();
	}
}
