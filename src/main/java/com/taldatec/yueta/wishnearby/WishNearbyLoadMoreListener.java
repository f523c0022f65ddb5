/*
 * When the list reaches its end and the activity's network check passes, requests the next page of
 * nearby wishes with request type 3; otherwise it does nothing.
 */
package com.taldatec.yueta.wishnearby;

import com.taldatec.widget.LoadListener;

class WishNearbyLoadMoreListener implements LoadListener {
    final WishNearbyActivity activity;

    WishNearbyLoadMoreListener(WishNearbyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        if (activity.refreshNetworkState()) {
            activity.requestList(3);
        }
    }
}
