/*
 * Reacts to edits of the wish box by copying its text into activity.wishText. Once the text holds
 * a newline, a blank wish (such as a lone "\n") gets a toast and a cleared box. Otherwise the
 * keyboard is hidden, the trimmed text moves into sendContentText, and the edit box and character
 * counter are hidden. Non-empty text shows the send button and send view.
 */
package com.taldatec.yueta.wishing;

import android.app.Service;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.taldatec.yueta.util.TextChangeListener;

class InputTextWatcher implements TextChangeListener {

	final WishingActivity activity;

	InputTextWatcher(WishingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextEdited(Editable text) {
		activity.wishText = activity.contentEdit.getText().toString();

		// Empty text returns before the send controls are touched, so clearing the box leaves
		// their visibility as it was.
		if (activity.wishText == null || activity.wishText.length() == 0) {
			return;
		}
		final String wordChecker = text.toString();
		if (wordChecker.indexOf("\n") >= 0) {
			if (activity.wishText == null || activity.wishText.trim().length() == 0) {
				Toast.makeText(activity, "请输入您的心愿.", 2000).show();
				activity.contentEdit.setText("");
				return;
			}
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.contentEdit.getWindowToken(), 0);
			
			activity.sendContentText.setText(activity.contentEdit.getText().toString().trim());
			activity.contentEdit.setText(activity.contentEdit.getText().toString().trim());
			activity.contentEdit.setVisibility(View.GONE);
			activity.charCounter.setVisibility(View.GONE);
		}
		activity.sendButtonLayout.setVisibility(View.VISIBLE);
		activity.sendView.setVisibility(View.VISIBLE);
		
		

	}
}
