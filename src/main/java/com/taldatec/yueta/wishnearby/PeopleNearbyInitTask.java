/*
 * Fills the people adapter from the database cache and hides the loading panel if the cache holds
 * anyone. It then attaches the adapter and sends the initial network request.
 */
package com.taldatec.yueta.wishnearby;

import android.view.View;

class PeopleNearbyInitTask implements Runnable {
	final PeopleNearbyLoader loader;
	PeopleNearbyInitTask(PeopleNearbyLoader loader) {
		this.loader = loader;
	}
	@Override
	public void run() {
		PeopleNearbyActivity.adapter.people = loader.activity.dataManager.getPeopleNearbyList();

		if (PeopleNearbyActivity.adapter.getCount() > 0)
			loader.activity.loadingLayout.setVisibility(View.GONE);
		loader.activity.listView.setAdapter(PeopleNearbyActivity.adapter);
		
		loader.activity.requestList(loader.activity.modeInitial);
	}
}
