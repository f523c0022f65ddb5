/*
 * Keeps the profile nickname within 30 bytes in GBK: onTextChanged remembers the new text and
 * afterTextChanged trims and resets the field once that limit is passed.
 */
package com.taldatec.yueta.user;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

import com.taldatec.yueta.util.Utils;

// 昵称输入长度限制（超过30时删除最后输入的字符）
class NicknameLengthWatcher implements TextWatcher {

	final UserInfoFillActivity activity;
	private CharSequence lastText;
	private int selectionStart;
	private int selectionEnd;

	NicknameLengthWatcher(UserInfoFillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		lastText = s;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = activity.nickNameEdit.getSelectionStart();
		selectionEnd = activity.nickNameEdit.getSelectionEnd();
		if (Utils.getGbkByteLength(lastText.toString()) > 30) {
			// Removes the character before the cursor plus any selected range; typing at the end
			// of text that reaches 31 bytes drops that last character.
			s.delete(selectionStart - 1, selectionEnd);
			int tempSelection = s.length();
			// setText moves the cursor to the start, so it is put back at the end; the keyboard is
			// then hidden.
			activity.nickNameEdit.setText(s);
			activity.nickNameEdit.setSelection(tempSelection);
			InputMethodManager keyboard = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
