/*
 * Swaps the send-resource icons when the close animation ends: the open icon is shown again and
 * the close icon is removed from layout.
 */
package com.taldatec.yueta.widget;

import android.view.View;
import android.view.animation.Animation;

import com.taldatec.yueta.R;

class IconCloseAnimListener implements Animation.AnimationListener {
final ChatBtnWidget widget;

IconCloseAnimListener(ChatBtnWidget widget) {
    this.widget = widget;
}

@Override
public void onAnimationEnd(Animation animation) {
    // The swap waits for the end of the animation so the animating icon stays on screen until
    // then.
    widget.sendResourceAnchor.findViewById(R.id.send_resource_icon_open)
            .setVisibility(View.VISIBLE);
    widget.sendResourceAnchor.findViewById(R.id.send_resource_icon_close)
            .setVisibility(View.GONE);
}

@Override
public void onAnimationRepeat(Animation animation) {
}

@Override
public void onAnimationStart(Animation animation) {
}
}
