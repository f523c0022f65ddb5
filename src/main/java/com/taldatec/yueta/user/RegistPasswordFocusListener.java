/*
 * Restyles the registration screen's password row on focus change, handing the row, its icon and
 * the focused and normal drawable pairs to the activity's updateToggleStyle.
 */
package com.taldatec.yueta.user;

import android.view.View;

import com.taldatec.yueta.R;

class RegistPasswordFocusListener implements View.OnFocusChangeListener {

	final UserRegistActivity activity;

	RegistPasswordFocusListener(UserRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		activity.updateToggleStyle(
				activity.passwordLayout,
				activity.passwordIcon,
				hasFocus,
				R.drawable.accout_input_bg_down,
				R.drawable.icon_pwd_down,
				R.drawable.accout_input_bg,
				R.drawable.icon_pwd);
	}
}
