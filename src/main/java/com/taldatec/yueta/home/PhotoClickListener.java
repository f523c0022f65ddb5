package com.taldatec.yueta.home;

import android.view.View;

import com.taldatec.yueta.R;
import com.taldatec.yueta.model.Photo;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.PhotoItemView;

class PhotoClickListener implements View.OnClickListener {

	final HomeActivity activity;

	PhotoClickListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The clicked view must be a PhotoItemView tagged with the Photo it shows.
		Photo photo = (Photo) v.getTag();
		Util.logError("", "photo.index:" + photo.url);
		int index = HomeActivity.indexOfPhoto(activity, photo);
		// A photo not found in the list changes nothing.
		if (index >= 0) {
			activity.photoPager.setCurrentItem(index);

			// Only one thumbnail has the selected background at a time.
			if( activity.selectedPhotoView != null ) {
				activity.selectedPhotoView.setBackgroundResource(R.drawable.bg_photo_default);
			}
			activity.selectedPhotoView = (PhotoItemView) v;
			activity.selectedPhotoView.setBackgroundResource(R.drawable.bg_photo_selected);
			if ( activity.photoPager != null ) {
				// The counter is 1-based, e.g. item 2 of 5 photos shows "3/5".
				activity.imageNumberMe.setText((activity.photoPager.getCurrentItem() +1) + "/" + activity.mUserPage.userInfo.photos.size());
			}
		}
	}
}
