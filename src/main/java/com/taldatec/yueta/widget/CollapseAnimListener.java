/*
 * Puts the player in its collapsed layout once the collapse animation for a given position ends.
 * It sets view and button visibility, resizes the play button, switches it to standby and clears
 * isAnimating.
 */
package com.taldatec.yueta.widget;

import android.view.animation.Animation;

class CollapseAnimListener implements Animation.AnimationListener {
final YueTaPlayer player;
final int position;

CollapseAnimListener(YueTaPlayer player, int position) {
    this.player = player;
    this.position = position;
}

@Override
public void onAnimationEnd(Animation animation) {
    player.setViewVisible(0, 8, 8);
    player.setBtnVisible(false, position, false);
    player.setBtnPlayWH(false, position);
    player.setBtnPlayStandbyStatus(true);
    player.isAnimating = false;
    // currentProgress is the last value PlayerUiHandler recorded, so the bar shows the progress
    // reached during the animation.
    player.progressBar.setProgress(player.currentProgress);
}

@Override
public void onAnimationRepeat(Animation animation) {
}

@Override
public void onAnimationStart(Animation animation) {
}
}
