package com.taldatec.yueta.wishnearby;

/**
 * Runs on the loader thread started in onCreate and hands the cache load to the UI thread, since
 * PeopleNearbyInitTask touches views.
 */
class PeopleNearbyLoader implements Runnable {
	final PeopleNearbyActivity activity;

	PeopleNearbyLoader(PeopleNearbyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new PeopleNearbyInitTask(this));
	}
}
