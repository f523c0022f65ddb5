/*
 * The id check limits action to the center option area and leaves other views alone. After
 * onCenterSelected it dismisses and clears DialogHelper.filterDialog, so the dismiss listener then
 * reports onCancel too.
 */
package com.taldatec.yueta.dialog;

import android.view.View;

import com.taldatec.yueta.R;

/**
 * 用户点击了Filter的中选项
 */
final class FilterCenterClickListener implements View.OnClickListener {

    FilterCenterClickListener(FilterCallback cb) {
        callback = cb;
    }

    final FilterCallback callback;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layoutCenter:
            callback.onCenterSelected();
            if (DialogHelper.filterDialog != null) {
                DialogHelper.filterDialog.dismiss();
            }
            DialogHelper.filterDialog = null;
            break;

        default:
            break;
        }
    }
}
