/*
 * Animates the blank space downward by stepping a scroll value from the view's current scrollY
 * toward the activity's blankScrollY, posting each step to the scroll handler every 20 ms.
 */
package com.taldatec.yueta.home;

import com.taldatec.yueta.util.Util;

class ScrollDownAnimator implements Runnable {

	final BlankSpaceListener owner;

	ScrollDownAnimator(BlankSpaceListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		int n = owner.activity.blankSpace.getScrollY();
		Util.logError("", "blankSpace:"+n);
		int i = 1;
		while(true) {
			if (owner.activity.blankScrollY> n) {
				// The compound add truncates to int, so from a non-negative n the first four steps
				// add 0 and i=5 adds 1 (1.25). Steps grow quadratically after that.
				n += (0.05f*i*i);
				i++;
				if( n > owner.activity.blankScrollY ) {
					n = owner.activity.blankScrollY;
				}
				// n travels as the message's what value. The loop ends once n reaches blankScrollY.
				owner.activity.scrollHandler.sendEmptyMessage(n);
			} else {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
