/*
 * Animation listener that sets one given view to GONE when its animation ends, used by
 * ViewSlideAnimator.slideOutViews for each outgoing button; start and repeat events do nothing.
 */
package com.taldatec.yueta;

import android.view.View;
import android.view.animation.Animation;

class HideViewOnAnimationEnd implements Animation.AnimationListener {
	final ViewSlideAnimator owner;
	final View view;

	HideViewOnAnimationEnd(ViewSlideAnimator animator, View view) {
		this.owner = animator;
		this.view = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
