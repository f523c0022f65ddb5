/*
 * Swaps the resource toggle icons inside CommentController's anchorView once an animation ends: it
 * hides the open icon and shows the close icon. ExpandAnimationListener does the reverse.
 */
package com.taldatec.yueta.wishing;

import android.view.animation.Animation;

import com.taldatec.yueta.R;

class CollapseAnimationListener implements Animation.AnimationListener {
    final CommentController panel;

    CollapseAnimationListener(CommentController panel2) {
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
        // 8 is View.GONE and 0 is View.VISIBLE. Because they change only at the end, the old icon
        // stays on screen during the animation.
        this.panel.anchorView.findViewById(R.id.send_resource_icon_open).setVisibility(8);
        this.panel.anchorView.findViewById(R.id.send_resource_icon_close).setVisibility(0);
    }
}
