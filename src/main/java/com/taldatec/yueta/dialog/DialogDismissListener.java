/*
 * Turns every close of the filter dialog into FilterCallback.onCancel, including the close an
 * option listener makes right after its own callback. A null callback is skipped.
 */
package com.taldatec.yueta.dialog;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

    DialogDismissListener(FilterCallback cb) {
        callback = cb;
    }

    final FilterCallback callback;

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
