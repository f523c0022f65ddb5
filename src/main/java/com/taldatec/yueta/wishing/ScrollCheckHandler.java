/*
 * Keeps checking a scrolled view until it stops moving, on behalf of ScrollStopDetector, whose
 * fields it reads and updates.
 */
package com.taldatec.yueta.wishing;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ScrollCheckHandler extends Handler {
    final ScrollStopDetector detector;

    ScrollCheckHandler(ScrollStopDetector detector2) {
        this.detector = detector2;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        View view = (View) msg.obj;
        // Messages with any other what code are ignored.
        if (what != this.detector.scrollCheckWhat) {
            return;
        }
        // If scrollY is unchanged since the last check, the scroll has stopped. Otherwise the new
        // value is recorded and another check runs in 5 ms. For example, readings of 300 then 300
        // stop the checks.
        if (this.detector.lastScrollY == view.getScrollY()) {
            this.detector.handleStop(view);
        } else {
            this.detector.scrollHandler.sendMessageDelayed(this.detector.scrollHandler.obtainMessage(this.detector.scrollCheckWhat, view), 5);
            this.detector.lastScrollY = view.getScrollY();
        }
    }
}
