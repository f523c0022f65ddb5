/*
 * On any message, whatever its contents, it finds the pager page for the activity's current photo
 * index and rebuilds it with the album photo at that index.
 */
package com.taldatec.yueta.home;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.taldatec.yueta.model.Photo;

class PhotoUpdateHandler extends Handler {

	final HomeActivity activity;

	PhotoUpdateHandler(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		View layout = activity.photoPager.findViewById(activity.currentPhotoIndex);
		activity.initGalleryItem(layout, (Photo) activity.mUserPage.album.photos.get(activity.currentPhotoIndex));
		super.handleMessage(msg);
	}
}
