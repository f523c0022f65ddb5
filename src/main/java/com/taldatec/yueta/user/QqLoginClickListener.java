/*
 * Click handler for the QQ login row; it starts the QQ flow through the activity's qqLogin.
 */
package com.taldatec.yueta.user;

import android.view.View;

class QqLoginClickListener implements View.OnClickListener {
	final UserShowLoginActivity activity;
	QqLoginClickListener(UserShowLoginActivity activity){
		this.activity = activity;
	}
	public void onClick(View view) {
		activity.qqLogin();
	}
}
