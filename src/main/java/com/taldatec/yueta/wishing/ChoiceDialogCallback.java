/*
 * Maps the three options of the report dialog to report requests on WishDetailMyActivity. Option
 * 1, 2 or 3 calls requestReport with that same number, then closes the dialog.
 */
package com.taldatec.yueta.wishing;

import com.taldatec.yueta.dialog.DialogHelper;
import com.taldatec.yueta.dialog.ReportCallback;

class ChoiceDialogCallback implements ReportCallback {
    final WishDetailMyActivity activity;

    ChoiceDialogCallback(WishDetailMyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOption1(Object data) {
        this.activity.requestReport(1);
        DialogHelper.dismissDialog();
    }

    @Override
    public void onOption2(Object data) {
        this.activity.requestReport(2);
        DialogHelper.dismissDialog();
    }

    @Override
    public void onOption3(Object data) {
        this.activity.requestReport(3);
        DialogHelper.dismissDialog();
    }
}
