package com.taldatec.yueta.wishing;

import com.taldatec.yueta.util.DelayedTask;
import com.taldatec.yueta.util.Util;

class CommentLoadTimeoutTask extends DelayedTask {
    final WishDetailMyActivity activity;

    CommentLoadTimeoutTask(WishDetailMyActivity activity) {
        this.activity = activity;
    }

    /**
     * A null result or a cancelled task does nothing. Otherwise the load-more row is removed and
     * commentState is reset to 1.
     */
    protected void onLoadTimeout(Long result) {
        Util.logError("", "TimeOutTask onPostExecute:" + result);
        if (result != null && !isCancelled()) {
            this.activity.commentListLayout.removeView(this.activity.loadMoreView);
            this.activity.commentState = 1;
        }
        // The base onPostExecute runs in every case.
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onLoadTimeout((Long) obj);
    }
}
