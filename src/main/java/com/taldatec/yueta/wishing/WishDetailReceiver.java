/*
 * Receives the result broadcasts for the wish detail screen and updates WishDetailMyActivity
 * according to the action: detail load, wish deletion, comment send or comment page. Each result
 * arrives as a MsgValues extra. A missing extra makes a branch do nothing, except the detail
 * branch, which still turns loading off. It writes activity state that the timeout tasks also
 * touch, such as commentState, along with wishDetail and lastSequence.
 */
package com.taldatec.yueta.wishing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.R;
import com.taldatec.yueta.dialog.ToastUtil;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.WishDetail;
import com.taldatec.yueta.util.Util;

class WishDetailReceiver extends BroadcastReceiver {
    final WishDetailMyActivity activity;

    WishDetailReceiver(WishDetailMyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Detail result: commentState is reset to 1 before parsing. Loading is turned off even when
        // there is no message or it fails to parse.
        if (action.equals(this.activity.actionGetDetail)) {
            Util.logError("WishDetailMyActivity", "onReceive WISH_DETAIL_GET_ACTION");
            this.activity.commentState = 1;
            // The pending wishDetailTask is cancelled as soon as any detail result arrives, even
            // one without a message.
            this.activity.cancelTask(this.activity.wishDetailTask);
            MsgValues msg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
            if (msg != null) {
                WishDetail detail = WishDetail.parse(msg.getMap("data"));
                if (detail != null) {
                    // A parsed detail replaces the whole in-memory wishDetail and is saved to
                    // wishStore before the views are refreshed.
                    this.activity.wishDetail = detail;
                    this.activity.wishStore.saveWishDetail(this.activity.wishDetail);
                    // Exactly 20 comments is a full page, so more may exist. This branch only ever
                    // sets hasMoreComments to true and does not clear it.
                    if (this.activity.wishDetail.comments != null && this.activity.wishDetail.comments.size() == 20) {
                        this.activity.hasMoreComments = true;
                    }
                    this.activity.clearHook();
                    this.activity.refreshViews();
                }
            }
            this.activity.setLoadingState(false);
        } else if (action.equals(this.activity.actionDelete)) {
            MsgValues msg2 = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
            if (msg2 != null) {
                String code = msg2.getString("code", "");
                Util.logError("WishDetailMyActivity", "WISH_DETAIL_DELETE code: " + code);
                // Only code "1" counts as success. Any other code, or a missing one read as "",
                // leaves the screen open.
                if (code.equals("1")) {
                    this.activity.wishStore.deleteWishRelatedRows(this.activity.wishDetail.wishId);
                    ToastUtil.showToastResId(this.activity.context, R.string.delete_ok);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("com.taldatec.yueta.wishdetail.isdeleted", true);
                    resultIntent.putExtra("com.taldatec.yueta.wishdetail.wishid", this.activity.wishDetail.wishId);
                    // -1 is Activity.RESULT_OK. The caller receives isdeleted true and the wish
                    // id, and then the screen closes.
                    this.activity.activity.setResult(-1, resultIntent);
                    this.activity.activity.finish();
                }
            }
        } else if (action.equals("com.taldatec.yueta.wishing.WishDetailMyActivity.sendcomment")) {
            MsgValues msg3 = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
            if (msg3 != null) {
                String code2 = msg3.getString("code", "");
                msg3.getLong("n", 0L);
                // A successful send with a nonzero comment_id reloads the comments. A comment_id
                // of 0, or missing data, does nothing.
                if (code2.equals("1")) {
                    MsgValues map = msg3.getMap("data");
                    if (map != null && map.getInt("comment_id", 0) != 0) {
                        this.activity.loadComments();
                    }
                }
            }
        } else if (!action.equals(this.activity.actionReport) && !action.equals(this.activity.actionCommentDelete) && action.equals(this.activity.actionGetComment)) {
            // commentTask is cancelled before the message is checked, even when the message turns
            // out to be a repeat.
            this.activity.cancelTask(this.activity.commentTask);
            MsgValues msg4 = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
            if (msg4 != null) {
                long sequence = msg4.getSequence();
                // A message whose sequence equals lastSequence is dropped, so the same page is not
                // decoded twice. For example, with lastSequence 7 a second 7 is skipped, while an
                // 8 is decoded and becomes the new lastSequence.
                if (sequence != this.activity.lastSequence) {
                    this.activity.lastSequence = sequence;
                    new DecodeCommentTask(this.activity).execute(msg4);
                }
            }
        }
    }
}
