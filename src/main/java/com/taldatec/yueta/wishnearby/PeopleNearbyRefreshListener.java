/*
 * With a network, a pull sends a refresh request; offline, it shows the no-network panels and ends
 * the refresh state at once, since no request was sent.
 */
package com.taldatec.yueta.wishnearby;

import com.taldatec.widget.RefreshListener;

class PeopleNearbyRefreshListener implements RefreshListener {
	final PeopleNearbyActivity activity;
	PeopleNearbyRefreshListener (PeopleNearbyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onRefresh() {
		if (activity.refreshNetworkState())
			activity.requestList(activity.modeRefresh);
		else
			activity.listView.onRefreshComplete();
	}
}
