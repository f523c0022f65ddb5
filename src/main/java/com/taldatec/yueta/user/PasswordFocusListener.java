/*
 * Restyles the login screen's password row when its field gains or loses focus, passing the row,
 * its icon and the focused and normal drawable pairs to the activity's updateFocusStyle.
 */
package com.taldatec.yueta.user;

import android.view.View;

import com.taldatec.yueta.R;

class PasswordFocusListener implements View.OnFocusChangeListener {

	final UserLoginActivity activity;

	PasswordFocusListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		activity.updateFocusStyle(
				activity.passwordLayout,
				activity.passwordIcon,
				hasFocus,
				R.drawable.accout_input_bg_down,
				R.drawable.icon_pwd_down,
				R.drawable.accout_input_bg,
				R.drawable.icon_pwd);
	}
}
