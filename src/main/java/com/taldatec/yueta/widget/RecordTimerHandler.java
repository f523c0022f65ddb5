/*
 * Turns the elapsed-second count in msg.what into the recording time label, switching to a
 * countdown near a limit of 120.
 */
package com.taldatec.yueta.widget;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.taldatec.yueta.R;
import com.taldatec.yueta.util.Util;

class RecordTimerHandler extends Handler {
final ChatBtnWidget widget;

RecordTimerHandler(ChatBtnWidget widget) {
    this.widget = widget;
}

@Override
public void handleMessage(Message msg) {
    Util.logError("", "mRecorderHandler:" + msg.what);
    // For example, 75 shows the time format with 1 and 15; 112 shows the countdown prompt with 8;
    // 120 or more calls setState(10).
    if (120 - msg.what <= 10) {
        if (120 - msg.what > 0) {

            widget.recordTimeText
                    .setText(Html
                            .fromHtml(widget.context
                                    .getString(
                                            R.string.voice_widget_countdown_prompt_time,
                                            120 - msg.what)));
        } else {
            widget.setState(10);
        }
    } else {
        widget.recordTimeText.setText(widget.context.getString(
                R.string.voice_widget_time,
                msg.what / 60,
                msg.what % 60));
    }
    super.handleMessage(msg);
}
}
