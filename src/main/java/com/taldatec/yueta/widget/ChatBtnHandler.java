/*
 * Routes messages to the widget's UI state. When msg.what is 16, the Integer in msg.obj is passed
 * to widget.showState; any other message is only logged.
 */
package com.taldatec.yueta.widget;

import android.os.Handler;
import android.os.Message;

import com.taldatec.yueta.util.Util;

class ChatBtnHandler extends Handler {
final ChatBtnWidget widget;

ChatBtnHandler(ChatBtnWidget chatBtnWidget) {
    widget = chatBtnWidget;
}

@Override
public void handleMessage(Message msg) {
    // msg.obj is cast to Integer here, before the switch, for every message.
    Util.logError("", "handleMessage:" + (Integer) msg.obj);
    switch (msg.what) {
        case 16:
            widget.showState((Integer) msg.obj);
            break;
    }
    super.handleMessage(msg);
}
}
