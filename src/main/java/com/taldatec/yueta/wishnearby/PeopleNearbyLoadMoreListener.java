/*
 * Forwards the list's load-more callback to the activity as a load-more request, cancelling any
 * pending one.
 */
package com.taldatec.yueta.wishnearby;

import com.taldatec.widget.LoadListener;

class PeopleNearbyLoadMoreListener implements LoadListener {
	final PeopleNearbyActivity activity;
	PeopleNearbyLoadMoreListener(PeopleNearbyActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onLoadMore() {
		activity.requestList(activity.modeLoadMore);
	}
}
