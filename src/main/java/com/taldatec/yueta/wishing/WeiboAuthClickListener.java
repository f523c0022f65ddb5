/*
 * Dialog button listener that starts a login on WishingActivity through a fresh WeiboAuthHelper.
 */
package com.taldatec.yueta.wishing;

import android.content.DialogInterface;

import com.taldatec.yueta.util.WeiboAuthHelper;

class WeiboAuthClickListener implements DialogInterface.OnClickListener {
    final WishingActivity owner;

    WeiboAuthClickListener(WishingActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each click replaces any earlier helper with a new one, and login starts before the
        // dialog is dismissed.
        this.owner.mWeiboAuthHelper = new WeiboAuthHelper(this.owner);
        this.owner.mWeiboAuthHelper.login(new WeiboAuthCallback(this));
        dialog.dismiss();
    }
}
