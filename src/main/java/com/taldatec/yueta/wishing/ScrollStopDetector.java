/*
 * Detects when scrolling of the detail scroll view comes to rest, and loads more comments if it
 * rests at the bottom. A finger lift posts a check to ScrollCheckHandler. The handler rechecks
 * until scrollY stops changing, then calls handleStop.
 */
package com.taldatec.yueta.wishing;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.taldatec.yueta.util.Util;

class ScrollStopDetector implements View.OnTouchListener {
    Handler scrollHandler;
    final WishDetailMyActivity activity;
    /**
     * The last scrollY seen by ScrollCheckHandler. It starts at 0 and is not reset between
     * gestures.
     */
    int lastScrollY;
    /**
     * Message code that marks scroll checks, so the handler can skip every other message.
     */
    int scrollCheckWhat;

    ScrollStopDetector(WishDetailMyActivity activity) {
        this.activity = activity;
        this.lastScrollY = 0;
        this.scrollCheckWhat = -9983761;
        this.scrollHandler = new ScrollCheckHandler(this);
    }

    final void handleStop(Object v) {
        this.activity.updateCommentViewVisibility();
        int scrollY = this.activity.scrollView.getScrollY();
        int measuredHeight = this.activity.scrollView.getMeasuredHeight();
        int subHeight = this.activity.bottomLayout.getMeasuredHeight();
        int top = this.activity.bottomLayout.getTop();
        Util.logError("WishDetailMyActivity", "handleStop mScrollViewDetail.getScrollY:" + scrollY);
        Util.logError("WishDetailMyActivity", "handleStop mScrollViewDetail.getMeasuredHeight():" + measuredHeight);
        Util.logError("WishDetailMyActivity", "handleStop mScrollViewDetail.getHeight():" + this.activity.scrollView.getHeight());
        Util.logError("WishDetailMyActivity", "handleStop mLayoutBottom.getMeasuredHeight:" + subHeight);
        Util.logError("WishDetailMyActivity", "handleStop mLayoutBottom.getHeight:" + this.activity.bottomLayout.getHeight());
        Util.logError("WishDetailMyActivity", "handleStop top:" + this.activity.bottomLayout.getTop());
        // Rearranged, this tests scrollY + measuredHeight == top + subHeight, meaning the
        // viewport's bottom edge lines up with bottomLayout's bottom. For example, with top 1200,
        // subHeight 400 and measuredHeight 800, it matches only at scrollY 800. Equality must be
        // exact.
        if (subHeight - scrollY == measuredHeight - top) {
            Util.logError("WishDetailMyActivity", "I am at bottom.");
            this.activity.loadMoreComments();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Visibility is refreshed on every touch event, not just when a scroll ends.
        this.activity.updateCommentViewVisibility();
        // Action 1 is MotionEvent.ACTION_UP; the first check runs 100 ms after the finger lifts.
        if (event.getAction() == 1) {
            this.scrollHandler.sendMessageDelayed(this.scrollHandler.obtainMessage(this.scrollCheckWhat, v), 100);
            return false;
        }
        // Returning false leaves the event unconsumed, so the view still handles the scroll
        // itself.
        return false;
    }
}
