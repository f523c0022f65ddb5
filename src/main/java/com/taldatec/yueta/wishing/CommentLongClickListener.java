/*
 * Offers a delete dialog when a comment row is long-pressed. The row's CommentViewHolder tag gives
 * a position into wishDetail.comments. The CommentInfo found there is handed to the delete dialog
 * together with deleteCommentCallback.
 */
package com.taldatec.yueta.wishing;

import android.view.View;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.dialog.DialogHelper;
import com.taldatec.yueta.model.CommentInfo;
import com.taldatec.yueta.util.Util;

class CommentLongClickListener implements View.OnLongClickListener {
    final WishDetailMyActivity activity;

    CommentLongClickListener(WishDetailMyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        CommentViewHolder mHolder = (CommentViewHolder) v.getTag();
        if (mHolder != null) {
            Util.logError("WishDetailMyActivity", "longClick pos:" + mHolder.position);
            CommentInfo data = (CommentInfo) this.activity.wishDetail.comments.get(mHolder.position);
            Util.logError("WishDetailMyActivity", "data:" + data);
            if (data != null) {
                Util.logError("WishDetailMyActivity", "data.uid:" + data.userId + " myUID:" + YuetaApp.getInstance().getLoginUid());
                // Deletion is allowed for the logged-in user's own comment, or for any comment
                // when isTaMode is false.
                if (data.userId == YuetaApp.getInstance().getLoginUid() || !this.activity.isTaMode) {
                    // A commentId of 0 is only logged; no delete dialog is shown for it.
                    if (data.commentId != 0) {
                        DialogHelper.showDeleteDialog(this.activity.activity, data, this.activity.deleteCommentCallback);
                    } else {
                        Util.logError("WishDetailMyActivity", "data.comment_id == 0 \u8fd8\u672a\u53d1\u9001\u6210\u529f\u3002\u4e0d\u5141\u8bb8\u5220\u9664.");
                    }
                }
            }
        }
        // Returning false leaves the long press unconsumed, so the framework may still deliver a
        // click to the view on release.
        return false;
    }
}
