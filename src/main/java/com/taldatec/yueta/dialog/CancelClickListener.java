/*
 * Forwards a dialog button press to ConfirmCallback.onCancel with the target given at
 * construction; the dialog and button index are not used.
 */
package com.taldatec.yueta.dialog;

import android.content.DialogInterface;

/**
 * 用户点击了Cancel
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    final ConfirmCallback callback;
    final Object target;
    
    CancelClickListener(ConfirmCallback cb, Object o) {
        callback = cb;
        target = o;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onCancel(target);
    }
}
