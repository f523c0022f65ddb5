/*
 * Leaves the emotion panel for the keyboard: the panel is hidden before the input method is shown.
 */
package com.taldatec.yueta.widget;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
final ChatBtnWidget widget;

ResetClickListener(ChatBtnWidget widget) {
    this.widget = widget;
}

@Override
public void onClick(View v) {
    widget.hideEmotionPanel();
    widget.showInputMethod();
}
}
