/*
 * Reveals the birth date picker on the profile screen and hides the soft keyboard through the
 * clicked view's window token, so the keyboard does not cover the picker.
 */
package com.taldatec.yueta.user;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// 展开选择出生日期的窗口
class ShowPanelClickListener implements View.OnClickListener {

	final UserInfoFillActivity activity;

	ShowPanelClickListener(UserInfoFillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.birthDatePicker.setVisibility(View.VISIBLE);
		InputMethodManager keyboard = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}
}
