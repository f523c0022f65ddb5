/*
 * Polls every 200 ms until the photo pager contains a view whose id equals the activity's current
 * photo index, then sends message 0 to the activity's photo update handler.
 */
package com.taldatec.yueta.home;

class ActivityReadyThread extends Thread {
	
	final HomeActivity activity;

	ActivityReadyThread(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// An interrupted sleep is only logged and the loop keeps polling, so the thread ends only
		// once the view appears.
		while (true) {
			try {
				sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (activity.photoPager.findViewById(activity.currentPhotoIndex) != null) {
				break;
			}
		}
		activity.photoUpdateHandler.sendEmptyMessage(0);
	}
}
