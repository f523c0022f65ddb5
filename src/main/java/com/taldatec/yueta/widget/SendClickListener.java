/*
 * Sends the typed text on click, the same path as ChatInputCallback.onSend.
 */
package com.taldatec.yueta.widget;

import android.view.View;

class SendClickListener implements View.OnClickListener {
final ChatBtnWidget widget;

SendClickListener(ChatBtnWidget chatBtnWidget) {
    widget = chatBtnWidget;
}

@Override
public void onClick(View v) {
    widget.sendText();
}
}
