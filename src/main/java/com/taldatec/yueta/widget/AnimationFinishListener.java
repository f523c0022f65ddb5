/*
 * Ends the second stage of the animation chain that ShowFadeListener starts on the progress bar:
 * it calls player.setViewVisible(0, 0, 8), fires onClear unless the chain was built silent, and
 * then clears isAnimating.
 */
package com.taldatec.yueta.widget;

import android.view.animation.Animation;

class AnimationFinishListener implements Animation.AnimationListener {
final ShowFadeListener parent;

AnimationFinishListener(ShowFadeListener parent) {
    this.parent = parent;
}

@Override
public void onAnimationEnd(Animation animation) {
    parent.player.setViewVisible(0, 0, 8);
    if (parent.player.actionListener != null && !parent.silent) {
        parent.player.actionListener.onClear();
    }
    // isAnimating stays true until the visibility change and the callback have both run.
    parent.player.isAnimating = false;
}

@Override
public void onAnimationRepeat(Animation animation) {
}

@Override
public void onAnimationStart(Animation animation) {
}
}
