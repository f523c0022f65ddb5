package com.taldatec.yueta.wishing;

/**
 * Rebuilds the comment list; relayoutComments posts the rebuild to the UI thread.
 */
class CommentRefreshRunnable implements Runnable {
	final WishDetailMyActivity activity;

	CommentRefreshRunnable(WishDetailMyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.relayoutComments();
	}
}
