/*
 * Reports the emotion panel's current height through listener.onProgress; listener must already be
 * set.
 */
package com.taldatec.yueta.widget;

class HeightUpdateTask implements Runnable {
final ChatBtnWidget widget;

HeightUpdateTask(ChatBtnWidget widget) {
    this.widget = widget;
}

@Override
public void run() {
    widget.listener.onProgress(widget.emotionListView.getHeight());
}
}
