/*
 * Connects the emotion panel to the chat input. A chosen emotion's text is appended to the end of
 * the input, not inserted at the cursor, and send goes to sendText.
 */
package com.taldatec.yueta.widget;

import android.text.Editable;

import com.taldatec.widget.EmotionCallback;

class ChatInputCallback implements EmotionCallback {
final ChatBtnWidget widget;

ChatInputCallback(ChatBtnWidget widget) {
    this.widget = widget;
}

@Override
public void onEmotionSelected(String message) {
    Editable key = widget.messageInput.getEditableText();
    key.insert(key.length(), message);
}

@Override
public void onSend() {
    widget.sendText();
}
}
