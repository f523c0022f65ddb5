/*
 * Handles a pull to refresh on the nearby-wish list. If the network check passes it requests a
 * first page with type 2; otherwise it closes the refresh header at once so the list does not stay
 * in the refreshing state.
 */
package com.taldatec.yueta.wishnearby;

import com.taldatec.widget.RefreshListener;

class WishNearbyRefreshListener implements RefreshListener {
    final WishNearbyActivity activity;

    WishNearbyRefreshListener(WishNearbyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        if (activity.refreshNetworkState()) {
            activity.requestList(2);
        } else {
            activity.listView.onRefreshComplete();
        }
    }

}
