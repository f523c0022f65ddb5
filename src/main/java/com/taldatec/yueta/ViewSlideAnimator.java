/*
 * Slides a list of views horizontally between their laid-out positions and the parent view's left
 * edge, staggering start times across the list; outgoing views are set to GONE at the end through
 * HideViewOnAnimationEnd.
 */
package com.taldatec.yueta;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

public class ViewSlideAnimator {
	final YueTaTabHome home;
	
	public ViewSlideAnimator(YueTaTabHome home) {
		this.home = home;
	}
	
	public void slideInViews(ArrayList buttons, View parentView, int duration) {
		for (int i = 0; i < buttons.size(); i++) {
			View currentButton = (View) buttons.get(i);
			currentButton.setVisibility(View.VISIBLE);
			// Start X is parentView.getLeft() minus the button's left, so each button starts at
			// the parent's left edge and ends at its own place.
			Animation anim = new TranslateAnimation(parentView.getLeft()
					- currentButton.getLeft(), 0, 0, 0);
			anim.setDuration(duration);
			// Offsets spread 0 to 100 ms across the list: with 3 buttons, i = 0, 1, 2 start after
			// 0, 50 and 100 ms.
			anim.setStartOffset(i * 100 / (buttons.size() - 1));
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			currentButton.startAnimation(anim);
		}
	}

	public void slideOutViews(ArrayList buttons, View parentView, int duration) {
		for (int i = 0; i < buttons.size(); i++) {
			final View currentButton = (View) buttons.get(i);
			Animation anim = new TranslateAnimation(0, parentView.getLeft()
					- currentButton.getLeft(), 0, 0);
			anim.setDuration(duration);
			// Reversed stagger: with 3 buttons the offsets are 150, 100 and 50 ms, so the last
			// button leaves first.
			anim.setStartOffset((buttons.size() - i) * 100 / (buttons.size() - 1));
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setAnimationListener(new HideViewOnAnimationEnd(this, currentButton));
			currentButton.startAnimation(anim);
		}
	}

}
