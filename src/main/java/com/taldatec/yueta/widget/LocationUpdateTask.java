/*
 * Stores the root view's vertical position in the window in widget.yOffset.
 */
package com.taldatec.yueta.widget;

class LocationUpdateTask implements Runnable {
final ChatBtnWidget widget;

LocationUpdateTask(ChatBtnWidget widget) {
    this.widget = widget;
}

@Override
public void run() {
    int[] location = new int[2];
    // getLocationInWindow fills index 0 with x and index 1 with y.
    widget.rootView.getLocationInWindow(location);
    widget.yOffset = location[1];
}
}
