/*
 * Opens the profile of a comment's author when a view whose tag holds a comment position is
 * clicked.
 */
package com.taldatec.yueta.wishing;

import android.view.View;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.model.CommentInfo;

class CommentUserClickListener implements View.OnClickListener {
    final WishDetailMyActivity activity;

    CommentUserClickListener(WishDetailMyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int position = ((Integer) v.getTag()).intValue();
        // A null list or an out-of-range tag is ignored. For example, a tag of 5 with five
        // comments does nothing.
        if (this.activity.wishDetail.comments != null && position >= 0 && position < this.activity.wishDetail.comments.size()) {
            CommentInfo info = (CommentInfo) this.activity.wishDetail.comments.get(position);
            if (info != null) {
                // The first argument is true when the author is the logged-in user.
                HomeActivity.openProfile(this.activity.context, info.userId == YuetaApp.getInstance().getLoginUid(), info.userId);
            }
        }
    }
}
