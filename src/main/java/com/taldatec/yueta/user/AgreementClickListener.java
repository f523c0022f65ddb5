/*
 * Opens the agreement screen from the registration screen on click; the registration activity is
 * not finished, so it stays on the back stack.
 */
package com.taldatec.yueta.user;

import android.content.Intent;
import android.view.View;

class AgreementClickListener implements View.OnClickListener {

	final UserRegistActivity activity;

	AgreementClickListener(UserRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, AgreementActvity.class);
		activity.startActivity(intent);
	}
}
