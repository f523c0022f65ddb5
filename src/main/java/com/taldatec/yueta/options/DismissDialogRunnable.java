/*
 * Closes the progress dialog of the activity held by the given CacheClearedRunnable, once the
 * posted delay has passed.
 */
package com.taldatec.yueta.options;

class DismissDialogRunnable implements Runnable {
	final CacheClearedRunnable task;

	DismissDialogRunnable(CacheClearedRunnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.activity.progressDialog.dismiss();
	}
}
