/*
 * Animation listener that sets the tab home's button layout to GONE once the slide-down started by
 * TabHomeReceiver for EXPANDED ends; start and repeat events are ignored.
 */
package com.taldatec.yueta;

import android.view.View;
import android.view.animation.Animation;

class HideOnAnimationEndListener implements Animation.AnimationListener {
	final TabHomeReceiver receiver;
	
	HideOnAnimationEndListener(TabHomeReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		receiver.home.buttonLayout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
