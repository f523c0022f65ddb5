/*
 * Opens the profile of a comment's author when a view whose tag holds a comment position is
 * clicked; the position indexes wishDetail.comments.
 */
package com.taldatec.yueta.wishing;

import android.view.View;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.model.CommentInfo;

class OpenUserProfileClickListener implements View.OnClickListener {
    final WishDetailMyActivity activity;

    OpenUserProfileClickListener(WishDetailMyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int pos = ((Integer) v.getTag()).intValue();
        // Negative positions are ignored.
        if (pos >= 0 && pos <= this.activity.wishDetail.comments.size()) {
            CommentInfo data = (CommentInfo) this.activity.wishDetail.comments.get(pos);
            if (data != null) {
                // The first argument is true when the author is the logged-in user, and false
                // otherwise.
                HomeActivity.openProfile(this.activity.context, data.userId == YuetaApp.getInstance().getLoginUid(), data.userId);
            }
        }
    }
}
