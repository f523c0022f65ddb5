/*
 * Swaps the resource toggle icons in CommentController's anchorView when an animation ends: it
 * shows the open icon and hides the close icon. This is the reverse of CollapseAnimationListener.
 */
package com.taldatec.yueta.wishing;

import android.view.animation.Animation;

import com.taldatec.yueta.R;

class ExpandAnimationListener implements Animation.AnimationListener {
    final CommentController panel;

    ExpandAnimationListener(CommentController panel2) {
        this.panel = panel2;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 0 is View.VISIBLE and 8 is View.GONE, so the icons change only after the animation
        // finishes.
        this.panel.anchorView.findViewById(R.id.send_resource_icon_open).setVisibility(0);
        this.panel.anchorView.findViewById(R.id.send_resource_icon_close).setVisibility(8);
    }
}
