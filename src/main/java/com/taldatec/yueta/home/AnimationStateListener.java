/*
 * Sets the activity's shared animating flag to true when an animation starts and back to false
 * when it ends; repeats leave it unchanged.
 */
package com.taldatec.yueta.home;

import android.view.animation.Animation;

import com.taldatec.yueta.util.Util;

class AnimationStateListener implements Animation.AnimationListener {
		final HomeActivity activity;
		AnimationStateListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Util.logError("", "onAnimationEnd");
			activity.animating = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			activity.animating = true;
		}
	};
