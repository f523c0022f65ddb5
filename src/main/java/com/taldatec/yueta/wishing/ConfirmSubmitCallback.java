/*
 * Confirmation callback for deleting the wish. OK asks WishDetailMyActivity to request the
 * deletion and then closes the dialog; cancel only closes it.
 */
package com.taldatec.yueta.wishing;

import com.taldatec.yueta.dialog.ConfirmCallback;
import com.taldatec.yueta.dialog.DialogHelper;

class ConfirmSubmitCallback implements ConfirmCallback {
    final WishDetailMyActivity activity;

    ConfirmSubmitCallback(WishDetailMyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOK(Object data) {
        this.activity.requestDeleteWish();
        DialogHelper.dismissDialog();
    }

    @Override
    public void onCancel(Object data) {
        DialogHelper.dismissDialog();
    }
}
