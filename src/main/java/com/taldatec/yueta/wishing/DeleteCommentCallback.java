/*
 * Confirmation callback for deleting one comment, used with the CommentInfo passed as dialog data.
 */
package com.taldatec.yueta.wishing;

import com.taldatec.yueta.R;
import com.taldatec.yueta.dialog.ConfirmCallback;
import com.taldatec.yueta.dialog.DialogHelper;
import com.taldatec.yueta.dialog.ToastUtil;
import com.taldatec.yueta.model.CommentInfo;

class DeleteCommentCallback implements ConfirmCallback {
    final WishDetailMyActivity activity;

    DeleteCommentCallback(WishDetailMyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOK(Object data) {
        // Only CommentInfo data goes ahead; any other data, including null, just closes the
        // dialog.
        if (data != null && data instanceof CommentInfo) {
            // The delete request is sent with the comment's id first, and then the comment is
            // removed locally. The toast appears only when deleteComment reports a removal.
            this.activity.requestDeleteComment(((CommentInfo) data).commentId);
            if (this.activity.deleteComment((CommentInfo) data)) {
                ToastUtil.showToastResId(this.activity.context, R.string.delete_comment_ok);
            }
        }
        // The dialog is dismissed on every path, whether or not anything was deleted.
        DialogHelper.dismissDialog();
    }

    @Override
    public void onCancel(Object data) {
        DialogHelper.dismissDialog();
    }
}
