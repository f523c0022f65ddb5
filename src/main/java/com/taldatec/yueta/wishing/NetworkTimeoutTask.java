package com.taldatec.yueta.wishing;

import android.app.Activity;

import com.taldatec.yueta.R;
import com.taldatec.yueta.dialog.ToastUtil;
import com.taldatec.yueta.util.DelayedTask;
import com.taldatec.yueta.util.Util;

class NetworkTimeoutTask extends DelayedTask {
    final WishDetailMyActivity activity;
    final Activity hostActivity;

    NetworkTimeoutTask(WishDetailMyActivity activity, Activity hostActivity) {
        this.activity = activity;
        this.hostActivity = hostActivity;
    }

    /**
     * On timeout, the loading layout is hidden only if visible, and the scroll view is invalidated
     * to redraw. A failure toast is shown and commentState is reset to 1.
     */
    protected void onNetworkTimeout(Long result) {
        Util.logError("", "TimeOutTask onPostExecute:" + result);
        if (result != null && !isCancelled()) {
            if (this.activity.loadingLayout.getVisibility() == 0) {
                this.activity.loadingLayout.setVisibility(8);
                this.activity.scrollView.invalidate();
            }
            ToastUtil.showToastResId(this.hostActivity, R.string.network_fail_message);
            this.activity.commentState = 1;
        }
        // Runs even for a null or cancelled result.
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onNetworkTimeout((Long) obj);
    }
}
