/*
 * Timer task that opens the soft keyboard for contentEdit. It requests forced input for that view,
 * then toggles the input method with SHOW_FORCED and HIDE_IMPLICIT_ONLY.
 */
package com.taldatec.yueta.wishing;

import android.app.Service;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
	final WishingActivity activity;

	ShowKeyboardTask(WishingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);
		inputMgr.showSoftInput(activity.contentEdit, InputMethodManager.SHOW_FORCED);
		inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
