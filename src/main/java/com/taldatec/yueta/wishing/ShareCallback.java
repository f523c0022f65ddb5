/*
 * Handles the result of an authorization started through ImageSelectDialogListener for either
 * tencentButton or qzoneButton. The JSONObject overload logs the response and marks the matching
 * account bound, found by comparing owner.iconView's id with each button's id. It then refreshes
 * the share hint and passes the response to handleTencentAuth.
 */
package com.taldatec.yueta.wishing;

import com.taldatec.yueta.R;
import com.taldatec.yueta.util.Util;

import org.json.JSONObject;

class ShareCallback implements com.tencent.tauth.b {
    final ImageSelectDialogListener owner;

    ShareCallback(ImageSelectDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.tencent.tauth.d e) {
        // The other overload only logs, and onCancel does nothing.
        Util.logError("", "onError:" + e);
    }

    @Override
    public void a(JSONObject response) {
        Util.logError("", "onComplete:" + response.toString());
        // If iconView matches neither button, no flag is set, but the hint refresh and
        // handleTencentAuth still run.
        if (this.owner.iconView.getId() == this.owner.activity.tencentButton.getId()) {
            this.owner.activity.tencentBound = true;
            this.owner.activity.tencentButton.setImageResource(R.drawable.icon_tencentweibo);
        } else if (this.owner.iconView.getId() == this.owner.activity.qzoneButton.getId()) {
            this.owner.activity.qzoneBound = true;
            this.owner.activity.qzoneButton.setImageResource(R.drawable.icon_qzone);
        }
        this.owner.activity.refreshShareHint();
        this.owner.activity.handleTencentAuth(response);
    }

    @Override
    public void onCancel() {
    }
}
