/*
 * Switches the registration password input between hidden and shown text, using the clicked view's
 * tag as the current state.
 */
package com.taldatec.yueta.user;

import android.text.InputType;
import android.view.View;

import com.taldatec.yueta.R;

class RegistPasswordToggleClickListener implements View.OnClickListener {

	final UserRegistActivity activity;

	RegistPasswordToggleClickListener(UserRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The view needs a tag before the first click; any tag other than invisible is treated as
		// visible.
		if (v.getTag().equals("invisible")) {
			activity.showPwdButton.setImageResource(R.drawable.icon_visible);
			activity.passwordInput
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			v.setTag("visible");
		} else {
			activity.showPwdButton.setImageResource(R.drawable.icon_invisible);
			activity.passwordInput
					.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			v.setTag("invisible");
		}
		// Places the cursor at the length of the trimmed text: for abc followed by two spaces it
		// lands after abc.
		activity.passwordInput.setSelection(activity.passwordInput.getText()
				.toString().trim().length());
	}
}
