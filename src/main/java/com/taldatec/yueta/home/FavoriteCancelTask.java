/*
 * Delayed follow-up task run after a favorite-cancel request. When a positive sequence number
 * comes back, it looks up the matching photo and acts on it.
 */
package com.taldatec.yueta.home;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.Photo;
import com.taldatec.yueta.util.DelayedTask;

class FavoriteCancelTask extends DelayedTask {

	final HomeActivity activity;

	FavoriteCancelTask(HomeActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * If that photo exists and its status is not 0, the status is set to 1 and a reupload
	 * broadcast is sent for it. Null, zero and negative sequence numbers skip straight to the base
	 * handling.
	 */
	protected void handleCancelResult(Long seq) {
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
		handleCancelResult((Long) seq);
	}

}
