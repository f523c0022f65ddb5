/*
 * Forwards a dialog button press to ConfirmCallback.onOK with the target given at construction;
 * the dialog and button index are ignored.
 */
package com.taldatec.yueta.dialog;

import android.content.DialogInterface;

/**
 * 用户点击了Confirm
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ConfirmCallback callback;
    final Object target;
    
    ConfirmClickListener(ConfirmCallback cb, Object o) {
        callback = cb;
        target = o;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onOK(target);
    }
}
