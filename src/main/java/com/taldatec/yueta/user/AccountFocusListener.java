/*
 * Restyles the login screen's username row when its field gains or loses focus, handing the row
 * layout, its icon and the focused and normal drawable pairs to the activity's updateFocusStyle.
 */
package com.taldatec.yueta.user;

import android.view.View;

import com.taldatec.yueta.R;

class AccountFocusListener implements View.OnFocusChangeListener {

	final UserLoginActivity activity;

	AccountFocusListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		activity.updateFocusStyle(
				activity.usernameLayout, activity.usernameIcon, hasFocus,
				R.drawable.accout_input_bg_down,
				R.drawable.icon_accoutnumber_down, R.drawable.accout_input_bg,
				R.drawable.icon_accoutnumber);
	}
}
