/*
 * Confirms a photo deletion by closing the dialog, removing the photo's database record by its
 * timestamp, and then removing it from the activity's list.
 */
package com.taldatec.yueta.home;

import android.app.Dialog;
import android.view.View;

import com.taldatec.yueta.model.Photo;

/**
 * 确认删除照片
 **/
class DeleteConfirmListener implements View.OnClickListener {
	
	final HomeActivity activity;
	final Dialog dialog;
	final Photo item;

	DeleteConfirmListener(HomeActivity activity, Dialog dialog, Photo item) {
		this.activity = activity;
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();

		// The database row is matched by the photo's timestamp, so the timestamp serves as the
		// photo's key in storage.
		activity.databaseHelper.deletePhoto(item.timestamp);

		activity.removePhotoFromList(item);
	}

}
