/*
 * Click handler for a confirmation dialog about a photo. It closes the dialog, hides the delete
 * button, starts an upload of the given photo, and sets status 2 on the album entry at the
 * remembered position.
 */
package com.taldatec.yueta.home;

import android.app.Dialog;
import android.view.View;

import com.taldatec.yueta.model.Photo;

class ConfirmAcceptListener implements View.OnClickListener {
	
	final HomeActivity activity;
	final Dialog dialog;
	final Photo item;
	final int position;

	ConfirmAcceptListener(HomeActivity activity, Dialog dialog, Photo item,
			int position) {
		this.activity = activity;
		this.dialog = dialog;
		this.item = item;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();

		activity.deleteButton.setVisibility(View.GONE);

		// The album entry is looked up by the index captured when the dialog was built, so that
		// index must still match the album list.
		activity.uploadPhoto(item);

		((Photo) activity.mUserPage.album.photos.get(position)).status = 2;
	}
	
}
