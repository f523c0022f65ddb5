/*
 * Closes whatever DialogHelper.filterDialog holds, and does nothing once an option listener has
 * set it to null.
 */
package com.taldatec.yueta.dialog;

import android.view.View;

/**
 * 用户点击了选单以外，dismiss整个Dialog
 */
final class FilterBackgroundClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (DialogHelper.filterDialog != null) {
            DialogHelper.filterDialog.dismiss();
        }
    }
}
