package com.taldatec.yueta.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Playback states from the recorder (what 16, state in obj) shown on the control button.
 */
class TimerHandler extends Handler {
	final VoiceWithBtnWidget widget;

	TimerHandler(VoiceWithBtnWidget widget) {
		this.widget = widget;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 16) {
			widget.showState((Integer) msg.obj);
		}
	}
}
