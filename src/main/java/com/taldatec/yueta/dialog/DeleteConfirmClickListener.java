/*
 * View-click counterpart of ConfirmClickListener: every click calls onOK on the callback with the
 * stored target.
 */
package com.taldatec.yueta.dialog;

import android.view.View;

/**
 * 删除确认对话框，用户点击了确认
 */
final class DeleteConfirmClickListener implements View.OnClickListener{
    
    DeleteConfirmClickListener(ConfirmCallback cb, Object o) {
        callback = cb;
        target = o;
    }
    
    final ConfirmCallback callback;
    final Object target;
    
    @Override
    public void onClick(View v) {
        callback.onOK(target);
    }
}
