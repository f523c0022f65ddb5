/*
 * Animates the blank space back to zero scroll. It lowers the value from the view's current
 * scrollY in ever larger steps and posts each value to the scroll handler every 20 ms, ending on
 * 0.
 */
package com.taldatec.yueta.home;

import com.taldatec.yueta.util.Util;

class ScrollUpAnimator implements Runnable {

    final BlankSpaceListener owner;

    ScrollUpAnimator(BlankSpaceListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int n = owner.activity.blankSpace.getScrollY();
        Util.logError("", "blankSpace:" + n);
        int i = 1;
        while (n > 0) {
            // Truncation to int makes each step remove at least 1 while n is positive; for
            // example, 100 becomes 99 at i=1.
            n -= (0.1f * i * i);
            // Clamping makes the last posted value exactly 0 rather than negative.
            if (n < 0) {
                n = 0;
            }
            i++;
            owner.activity.scrollHandler.sendEmptyMessage(n);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
