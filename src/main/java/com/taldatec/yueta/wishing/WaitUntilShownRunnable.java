/*
 * Blocks whatever thread runs it until commentsLayout reports isShown, yielding the processor on
 * each pass. It does not return until then.
 */
package com.taldatec.yueta.wishing;

class WaitUntilShownRunnable implements Runnable {
    final WishDetailMyActivity activity;

    WaitUntilShownRunnable(WishDetailMyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (true) {
            if (this.activity.commentsLayout.isShown()) {
                break;
            }
            Thread.yield();
        }
    }
}
