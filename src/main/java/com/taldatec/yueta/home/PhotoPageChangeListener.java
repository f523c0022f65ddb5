/*
 * Keeps the thumbnail strip in step with the photo pager. When a page is selected, it updates the
 * one-based counter for either the own or the other user's view, moves the selected background to
 * the thumbnail at the same index, refreshes the function button and gallery item for that photo,
 * and scrolls the strip. Thumbnails in imagesLayout are relied on to line up by index with album
 * photos.
 */
package com.taldatec.yueta.home;

import android.support.v4.view.ViewPager;

import com.taldatec.yueta.R;
import com.taldatec.yueta.model.Photo;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.widget.PhotoItemView;

/**
 * 横向滚动时，改变底部照片的状态图标
 *
 */
class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

    final HomeActivity activity;

    PhotoPageChangeListener(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Only page selection matters; scroll state and progress are ignored.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Util.logError("", "onPageSelected position:" + position);
        if (!activity.isPhotoListEmpty()) {
            // isMe decides which of the two counter labels is updated.
            if( activity.isMe ) {
                activity.imageNumberMe.setText((position + 1) + "/" + activity.mUserPage.album.photos.size());
            } else {
                activity.imageNumberTa.setText((position + 1) + "/" + activity.mUserPage.album.photos.size());
            }
            PhotoItemView photoView = (PhotoItemView) activity.imagesLayout.getChildAt(position);
            // The old selection is reset first, so exactly one thumbnail stays highlighted.
            if (activity.selectedPhotoItem != null) {
                activity.selectedPhotoItem.setBackgroundResource(R.drawable.bg_photo_default);
            }
            photoView.setBackgroundResource(R.drawable.bg_photo_selected);
            activity.selectedPhotoItem = photoView;
            activity.updateFunctionButton((Photo) activity.mUserPage.album.photos.get(position));
            // Page views are looked up by an id equal to their position.
            activity.initGalleryItem(activity.photoPager.findViewById(position), (Photo) activity.mUserPage.album.photos.get(position));
        }
        // Runs even with no photos. The strip scrolls so the thumbnail sits at the left, e.g.
        // position 3 with photoSize 120 gives x=360.
        activity.imageScrollView.scrollTo(activity.photoSize * position, activity.imageScrollView.getScrollY());
    }
}
