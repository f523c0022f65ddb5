/*
 * Asks the listener to seek back to 0; listener must be non-null.
 */
package com.taldatec.yueta.widget;

class ScrollResetTask implements Runnable {
final ChatBtnWidget widget;

ScrollResetTask(ChatBtnWidget widget) {
    this.widget = widget;
}

@Override
public void run() {
    widget.listener.onSeek(0);
}
}
