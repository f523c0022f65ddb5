/*
 * Shows a label over the header while an animation runs and hides it when the animation ends. On
 * start it places the label at the left edge of degreeOfCompletionText and the top of headerView,
 * using RelativeLayout margins.
 */
package com.taldatec.yueta.home;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class AnimationVisibilityListener implements Animation.AnimationListener {

	final HomeActivity activity;
	
	AnimationVisibilityListener(HomeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.addDegreeOfCompletionText.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.addDegreeOfCompletionText.getLayoutParams();
		activity.addDegreeOfCompletionText.setVisibility(View.VISIBLE);
		// The label's layout params are cast to RelativeLayout.LayoutParams, so its parent must be
		// a RelativeLayout for this cast to succeed.
		params.setMargins(activity.degreeOfCompletionText.getLeft(), activity.headerView.getTop(), 0, 0);
		activity.addDegreeOfCompletionText.setLayoutParams(params);

	}

}
