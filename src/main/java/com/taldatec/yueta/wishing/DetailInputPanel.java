/*
 * CommentController subclass for the wish detail screen; pausing it also resets the detail
 * activity's player.
 */
package com.taldatec.yueta.wishing;

import android.view.View;

class DetailInputPanel extends CommentController {
    final WishDetailMyActivity detailActivity;

    DetailInputPanel(WishDetailMyActivity owner, WishDetailMyActivity activity, View anchorView, int animDirection, int animType) {
        super(activity, anchorView, animDirection, animType);
        // owner is kept apart from the activity passed to super, and it is the one onPause
        // consults.
        this.detailActivity = owner;
    }

    @Override
    public void onPause() {
        // This is skipped when playerManager or its player is null. The player is reset before the
        // base pause runs.
        if (!(this.detailActivity.playerManager == null || this.detailActivity.playerManager.player == null)) {
            this.detailActivity.playerManager.player.setStatus(0, true);
        }
        super.onPause();
    }
}
