/*
 * Tracks an animation in the activity's shared animating flag: it is set on start and cleared on
 * end before the end is logged; repeats change nothing.
 */
package com.taldatec.yueta.home;

import android.view.animation.Animation;

import com.taldatec.yueta.util.Util;

class AnimationStateLogListener implements Animation.AnimationListener {
		final HomeActivity activity;
		AnimationStateLogListener(HomeActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			activity.animating = false;
			Util.logError("", "onAnimationEnd");
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			activity.animating = true;
		}
	};
