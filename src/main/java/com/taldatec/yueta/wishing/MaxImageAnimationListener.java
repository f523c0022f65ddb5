/*
 * Animation listener that, when the animation starts, shows the activity's enlarged image view,
 * hides its loading view and sets the given drawable on it; repeat and end do nothing.
 */
package com.taldatec.yueta.wishing;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the wish image in the enlarged-image popup while the push_out animation runs.
 */
class MaxImageAnimationListener implements Animation.AnimationListener {
	final WishDetailMyActivity activity;
	final Drawable drawable;

	MaxImageAnimationListener(WishDetailMyActivity activity, Drawable drawable) {
		this.activity = activity;
		this.drawable = drawable;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Done at start rather than at end, so the image is visible while the animation plays.
		activity.maxImageView.setVisibility(View.VISIBLE);
		activity.loadingView.setVisibility(View.GONE);
		activity.maxImageView.setImageDrawable(drawable);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}
}
