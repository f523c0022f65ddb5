/*
 * Calls onOption1 with the stored target when the report dialog's first row is tapped, leaving the
 * dialog open.
 */
package com.taldatec.yueta.dialog;

import android.view.View;

/**
 * 用户点击了举报的第一个选项
 */
final class ReportOption1Listener implements View.OnClickListener {
    
    ReportOption1Listener(ReportCallback cb, Object o) {
        callback = cb;
        target = o;
    }
    
    final ReportCallback callback;
    final Object target;

    @Override
    public void onClick(View v) {
        callback.onOption1(target);
    }    
}
