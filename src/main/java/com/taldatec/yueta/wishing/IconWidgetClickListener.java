/*
 * Opens the profile of a responding user when one of the five avatar views is clicked.
 */
package com.taldatec.yueta.wishing;

import android.view.View;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.model.UserBrief;
import com.taldatec.yueta.util.Util;

class IconWidgetClickListener implements View.OnClickListener {
    final WishDetailMyActivity activity;

    IconWidgetClickListener(WishDetailMyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        Util.logError("WishDetailMyActivity", "mIconWidgetsClick id:" + viewId);
        // The clicked id is compared with all five avatarIds, and the loop does not stop at a
        // match. A match at index i reads the user at the same index of wishDetail.responses; for
        // example, the third avatar reads responses[2].
        for (int i = 0; i < 5; i++) {
            if (viewId == this.activity.avatarIds[i]) {
                UserBrief user = (UserBrief) this.activity.wishDetail.responses.get(i);
                if (user != null) {
                    // The first argument is true when that user is the logged-in one.
                    HomeActivity.openProfile(this.activity.context, user.uid == YuetaApp.getInstance().getLoginUid(), user.uid);
                }
            }
        }
    }
}
