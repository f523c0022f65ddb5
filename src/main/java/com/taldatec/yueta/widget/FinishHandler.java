package com.taldatec.yueta.widget;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.taldatec.yueta.R;

/**
 * Recording ticks from the recorder: msg.what is the elapsed seconds, shown as m'ss with a
 * countdown over the last 10 of 120; at 120 the recording is finished.
 */
class FinishHandler extends Handler {
	final VoiceWithBtnWidget widget;

	FinishHandler(VoiceWithBtnWidget widget) {
		this.widget = widget;
	}

	@Override
	public void handleMessage(Message msg) {
		if (120 - msg.what <= 0) {
			widget.setState(10);
		} else if (120 - msg.what <= 10) {
			widget.recordTimeText.setText(Html.fromHtml(widget.context.getString(
					R.string.voice_widget_countdown_prompt_time, 120 - msg.what)));
		} else {
			widget.recordTimeText.setText(widget.context.getString(R.string.voice_widget_time,
					msg.what / 60, msg.what % 60));
		}
	}
}
