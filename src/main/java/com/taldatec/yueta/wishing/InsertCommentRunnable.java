/*
 * Shows a newly added comment at the top of the comment list and announces the change to the rest
 * of the app. It expects the new comment to be at index 0 of wishDetail.comments already.
 */
package com.taldatec.yueta.wishing;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.taldatec.yueta.model.CommentInfo;
import com.taldatec.yueta.model.WishDetail;

class InsertCommentRunnable implements Runnable {
    final WishDetailMyActivity activity;
    final LinearLayout.LayoutParams layoutParams;

    InsertCommentRunnable(WishDetailMyActivity activity, LinearLayout.LayoutParams layoutParams) {
        this.activity = activity;
        this.layoutParams = layoutParams;
    }

    @Override
    public void run() {
        // The row is built for position 0 with the full list size. For example, the size is 4 when
        // the new comment joins three others.
        View itemView = this.activity.getListItemView(0, (CommentInfo) this.activity.wishDetail.comments.get(0), this.activity.wishDetail.comments.size());
        // Inserting at index 0 puts the row above all existing rows.
        this.activity.commentListLayout.addView(itemView, 0, this.layoutParams);
        WishDetail wishDetail = this.activity.wishDetail;
        // commentNum is increased here, before updateCommentCount reads it.
        wishDetail.commentNum++;
        this.activity.updateCommentCount();
        this.activity.scrollToComments();
        // The broadcast carries the wish id so that receivers can tell which wish changed.
        Intent intent = new Intent("com.taldatec.yueta.wishdetail.comment_changed");
        intent.putExtra("com.taldatec.yueta.wishdetail.wishid", this.activity.wishDetail.wishId);
        this.activity.activity.sendBroadcast(intent);
    }
}
