/*
 * Turns panel down and up events into scroll animations, each run on a new thread that posts
 * scroll positions to the activity's scroll handler.
 */
package com.taldatec.yueta.home;

import com.taldatec.yueta.widget.PhotoPanelListener;

class BlankSpaceListener implements PhotoPanelListener{

	final HomeActivity activity;

	BlankSpaceListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPanelDown() {
		Thread thread = new Thread(new ScrollDownAnimator(this));
		thread.start();
	}

	@Override
	public void onPanelUp() {
		Thread thread = new Thread(new ScrollUpAnimator(this));
		thread.start();
	}
}
