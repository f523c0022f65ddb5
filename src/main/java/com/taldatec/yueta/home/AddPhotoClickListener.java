/*
 * Starts adding an album photo on tap, unless the album already holds its maximum number of
 * photos.
 */
package com.taldatec.yueta.home;

import android.view.View;
import android.widget.Toast;

import com.taldatec.yueta.util.Util;

/**
 * 添加图片按钮的OnClickListener
 */
class AddPhotoClickListener implements View.OnClickListener {
	final HomeActivity activity;
	AddPhotoClickListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Util.logError("","onClick addPhoto");
		// A missing album or photo list counts as having room, so the limit of 15 only applies to
		// a loaded album.
		if (activity.mUserPage.album != null && activity.mUserPage.album.photos != null &&activity.mUserPage.album.photos.size() >= 15) {
			Toast.makeText(activity, "相片数已经达到上限", Toast.LENGTH_LONG).show();
			return ;
		}
		activity.photoKind = PhotoKind.PHOTO;
		activity.showPhotoSourceDialog(640, 640, 640, 640);
	}
}
