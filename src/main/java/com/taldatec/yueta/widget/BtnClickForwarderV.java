/*
 * Sends each click on its view straight to ChatBtnWidget.onClick, which sorts clicks by view.
 */
package com.taldatec.yueta.widget;

import android.view.View;

class BtnClickForwarderV implements View.OnClickListener {
final ChatBtnWidget widget;

BtnClickForwarderV(ChatBtnWidget widget) {
    this.widget = widget;
}

@Override
public void onClick(View v) {
    widget.onClick(v);
}
}
