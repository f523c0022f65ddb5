/*
 * Maps three broadcast actions onto the pager activity. The two tab actions select page 1 (people)
 * or page 0 (wishes). The refresh action is re-broadcast as the refresh action of whichever page
 * the static pager currently shows.
 */
package com.taldatec.yueta.wishnearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tab switches sent by the two pages, and the refresh request for the page on show.
 */
class WishNearbyPagerReceiver extends BroadcastReceiver {
	final WishNearbyPagerActivity activity;

	WishNearbyPagerReceiver(WishNearbyPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WishNearbyPagerActivity.setPeopleTabAction.equals(action)) {
			activity.selectTab(1);
		} else if (WishNearbyPagerActivity.setWishTabAction.equals(action)) {
			activity.selectTab(0);
		} else if (WishNearbyPagerActivity.refreshAction.equals(action)) {
			// Any current item other than 1 is treated as the wish page.
			if (WishNearbyPagerActivity.pager.getCurrentItem() == 1) {
				activity.sendBroadcast(new Intent("KEY_PEOPLENERABY_REFRESH"));
			} else {
				activity.sendBroadcast(new Intent("com.taldatec.yueta.wishnearby.refresh"));
			}
		}
	}
}
