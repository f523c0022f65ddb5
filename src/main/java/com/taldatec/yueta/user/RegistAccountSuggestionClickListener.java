/*
 * When an email suggestion is picked on the registration screen, hides the dropdown and fills the
 * username input with it, cursor at the end.
 */
package com.taldatec.yueta.user;

import android.view.View;
import android.widget.AdapterView;

// 邮箱下拉建议监听
class RegistAccountSuggestionClickListener implements AdapterView.OnItemClickListener {

	final UserRegistActivity activity;

	RegistAccountSuggestionClickListener(UserRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		activity.dropdownList.setVisibility(View.GONE);
		// Set before setText, which fires the input's text watchers.
		activity.suppressTextChange = true;
		String email = (String) activity.emailAdapter.getItem(position);
		activity.usernameInput.setText(email);
		activity.usernameInput.setSelection(email.length());
	}
}
