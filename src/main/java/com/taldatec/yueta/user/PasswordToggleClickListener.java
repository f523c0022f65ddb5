/*
 * Switches the login password field between hidden and shown text, using the clicked view's tag as
 * the current state.
 */
package com.taldatec.yueta.user;

import android.text.InputType;
import android.view.View;

import com.taldatec.yueta.R;

// 切换显示密码／隐藏密码
class PasswordToggleClickListener implements View.OnClickListener {

	final UserLoginActivity activity;

	PasswordToggleClickListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The view needs a tag before the first click; any tag other than invisible is treated as
		// visible.
		if (v.getTag().equals("invisible")) {
			activity.showPasswordButton
					.setImageResource(R.drawable.icon_visible);
			activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			v.setTag("visible");
		} else {
			activity.showPasswordButton
					.setImageResource(R.drawable.icon_invisible);
			activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			v.setTag("invisible");
		}
		// Places the cursor at the length of the trimmed text: for abc followed by two spaces it
		// lands after abc.
		activity.passwordEdit.setSelection(activity.passwordEdit.getText()
				.toString().trim().length());
	}
}
