/*
 * Dialog button listener whose onClick is empty, so pressing the button runs no code from this
 * class.
 */
package com.taldatec.yueta.wishing;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final WishDetailMyActivity activity;

    EmptyDialogClickListener(WishDetailMyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
