/*
 * Send button handler that reads the panel's callback at click time, so later setListener calls
 * take effect.
 */
package com.taldatec.widget;

import android.view.View;

class SendClickListener implements View.OnClickListener {
	final EmotionPanel panel;

	SendClickListener(EmotionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		panel.listener.onSend();
	}
}
