/*
 * Handles a tap on a thumbnail in the photo strip. It finds the tapped photo's position, pages the
 * pager there, moves the selected background from the old thumbnail to the tapped one, and
 * refreshes the current/total counter.
 */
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
		Photo photo = (Photo) v.getTag();
		Util.logError("", "photo.index:" + photo.url);
		int index = activity.indexOfPhoto(photo);
		// A photo not found in the album gives a negative index and is ignored.
		if (index >= 0) {
			activity.photoPager.setCurrentItem(index);

			if( activity.selectedPhotoItem != null ) {
				activity.selectedPhotoItem.setBackgroundResource(R.drawable.bg_photo_default);
			}
			activity.selectedPhotoItem = (PhotoItemView) v;
			activity.selectedPhotoItem.setBackgroundResource(R.drawable.bg_photo_selected);
			if ( activity.photoPager != null ) {
				// The counter is one-based; for example, item 0 of 5 photos shows 1/5.
				activity.imageNumberMe.setText((activity.photoPager.getCurrentItem() +1) + "/" + activity.mUserPage.album.photos.size());
			}
		}
	}
}
