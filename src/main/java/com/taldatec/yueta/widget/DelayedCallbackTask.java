/*
 * Saves the recorded audio and then reports its path together with the stored position through
 * onMessageAt.
 */
package com.taldatec.yueta.widget;

class DelayedCallbackTask implements Runnable {
final ChatBtnWidget widget;
final int position;

DelayedCallbackTask(ChatBtnWidget widget, int position) {
    this.widget = widget;
    this.position = position;
}

@Override
public void run() {
    widget.saveAudio(true);

    // audioFilePath is read only after saveAudio(true) has returned.
    if (widget.listener != null) {
        widget.listener.onMessageAt(widget.audioFilePath, position);
    }
}
}
