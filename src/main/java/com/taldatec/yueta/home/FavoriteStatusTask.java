/*
 * Delayed follow-up task run after a favorite request. For a positive sequence number whose photo
 * exists with a status other than 0, it sets the status to 1 and broadcasts a reupload for that
 * photo.
 */
package com.taldatec.yueta.home;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.Photo;
import com.taldatec.yueta.util.DelayedTask;

class FavoriteStatusTask extends DelayedTask {

	final HomeActivity activity;

	FavoriteStatusTask(HomeActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * The base onPostExecute is still called with the same value whether or not the photo was
	 * found.
	 */
	protected void handleFavoriteResult(Long seq) {
		if (seq != null && seq > 0L) {
			Photo photo = activity.databaseHelper.getPhoto(seq);
			if (photo != null) {
				if (photo.status != 0) {
					activity.databaseHelper.updatePhotoStatus(seq, 1);

					YuetaApp.getInstance().sendReuploadWriteBroadcast(seq);
				}
			}
		}
		super.onPostExecute(seq);
	}

	@Override
	protected void onPostExecute(Object seq) {
		handleFavoriteResult((Long) seq);
	}

}
