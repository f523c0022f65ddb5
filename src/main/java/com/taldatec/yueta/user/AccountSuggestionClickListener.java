/*
 * When an email suggestion is tapped on the login screen, hides the list and puts the chosen
 * address into the username field with the cursor at its end.
 */
package com.taldatec.yueta.user;

import android.view.View;
import android.widget.AdapterView;

// 选择email建议
class AccountSuggestionClickListener implements AdapterView.OnItemClickListener {

	final UserLoginActivity activity;

	AccountSuggestionClickListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		activity.emailListView.setVisibility(View.GONE);
		// Raised before setText, which fires the field's text watchers.
		activity.skipTextChange = true;
		String email = (String) activity.emailAdapter.getItem(position);
		activity.usernameEdit.setText(email);
		activity.usernameEdit.setSelection(email.length());
	}
}
