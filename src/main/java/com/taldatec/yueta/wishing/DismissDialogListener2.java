/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.taldatec.yueta.wishing;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final WishingActivity activity;

    DismissDialogListener2(WishingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
