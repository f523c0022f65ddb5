/*
 * Rebuilds the comment list view from scratch, using wishDetail.comments.
 */
package com.taldatec.yueta.wishing;

import android.view.View;
import android.widget.LinearLayout;

import com.taldatec.yueta.model.CommentInfo;

class RefreshCommentsRunnable implements Runnable {
    final WishDetailMyActivity activity;
    final LinearLayout.LayoutParams layoutParams;

    RefreshCommentsRunnable(WishDetailMyActivity activity, LinearLayout.LayoutParams lp) {
        this.activity = activity;
        this.layoutParams = lp;
    }

    @Override
    public void run() {
        // Old rows are removed before the null check, so a null comments list leaves the list view
        // empty.
        this.activity.commentListLayout.removeAllViews();
        if (this.activity.wishDetail.comments != null) {
            int len = this.activity.wishDetail.comments.size();
            for (int i = 0; i < len; i++) {
                // Each row gets its own index and the shared total; with three comments the rows
                // are built as 0, 1 and 2, each with 3. All rows share one LayoutParams instance.
                View itemView = this.activity.getListItemView(i, (CommentInfo) this.activity.wishDetail.comments.get(i), len);
                this.activity.commentListLayout.addView(itemView, this.layoutParams);
            }
        }
    }
}
