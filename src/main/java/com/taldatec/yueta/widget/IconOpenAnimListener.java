/*
 * Mirrors IconCloseAnimListener. When the open animation ends, the close icon is shown and the
 * open icon is hidden inside sendResourceAnchor.
 */
package com.taldatec.yueta.widget;

import android.view.View;
import android.view.animation.Animation;

import com.taldatec.yueta.R;

class IconOpenAnimListener implements Animation.AnimationListener {
final ChatBtnWidget widget;

IconOpenAnimListener(ChatBtnWidget widget) {
    this.widget = widget;
}

@Override
public void onAnimationEnd(Animation animation) {
    // The icons switch only after the animation finishes, so the animated one stays visible while
    // it runs.
    widget.sendResourceAnchor.findViewById(R.id.send_resource_icon_open)
            .setVisibility(View.GONE);
    widget.sendResourceAnchor.findViewById(R.id.send_resource_icon_close)
            .setVisibility(View.VISIBLE);
}

@Override
public void onAnimationRepeat(Animation animation) {
}

@Override
public void onAnimationStart(Animation animation) {
}
}
