/*
 * Holds the settings for a two-step animation on the player. When the first animation ends and
 * fadeIn is set, it starts an alpha animation from 0.1 to 1.0 on the progress bar with the stored
 * duration. AnimationFinishListener then reads player and silent from this instance.
 */
package com.taldatec.yueta.widget;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class ShowFadeListener implements Animation.AnimationListener {
final YueTaPlayer player;
final boolean fadeIn;
final int duration;
final boolean silent;

ShowFadeListener(YueTaPlayer player, boolean fadeIn, int duration,
        boolean silent) {
    this.player = player;
    this.fadeIn = fadeIn;
    this.duration = duration;
    this.silent = silent;
}

@Override
public void onAnimationEnd(Animation animation) {
    // When fadeIn is false, the end of the first animation triggers nothing further.
    if (fadeIn) {
        Animation anim = new AlphaAnimation(0.1f, 1.0f);
        anim.setDuration(duration);
        anim.setAnimationListener(new AnimationFinishListener(this));
        player.progressBar.startAnimation(anim);
    }
}

@Override
public void onAnimationRepeat(Animation animation) {
}

@Override
public void onAnimationStart(Animation animation) {
}
}
