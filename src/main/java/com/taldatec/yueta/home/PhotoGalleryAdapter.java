/*
 * Feeds the activity's photo pager with one page per album photo, or a single placeholder page
 * when there is no user page, album or photo. Each page is inflated fresh and its image height is
 * set to the window width. It first gets a default image, chosen by whether the page is the user's
 * own, and then the photo's bitmap when one is available. Returning POSITION_NONE from
 * getItemPosition makes the pager drop and rebuild every page after notifyDataSetChanged.
 */
package com.taldatec.yueta.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldatec.yueta.R;
import com.taldatec.yueta.adapter.HomeAdapter;
import com.taldatec.yueta.model.Photo;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.Util;

/**
* Adapter for the photo gallery view pager; each page shows one album photo.
*/
class PhotoGalleryAdapter extends android.support.v4.view.PagerAdapter
{
	final HomeActivity activity;
	
	PhotoGalleryAdapter(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void startUpdate(View view) {
		
	}

	@Override
	public int getCount() {
		// Never returns 0: an empty or missing album still gets one page showing the default
		// image.
		if (activity.mUserPage == null || activity.mUserPage.album == null || activity.mUserPage.album.photos.size() == 0) {
			return 1;
		} else
			return activity.mUserPage.album.photos.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Util.logError("", "instantiateItem position:"+position);
		View itemView =activity.getLayoutInflater().inflate(R.layout.yueta_home_head_gallery_item, null);
		itemView.setId(position);
		itemView.setTag(position);
		ImageView imv = (ImageView) itemView.findViewById(R.id.cover_Photo);
		itemView.findViewById(R.id.loadinglayout);
		imv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.windowRect.width()));

		if (activity.isMe) {
			imv.setImageResource(R.drawable.photo_default);
		} else {
			imv.setImageResource(R.drawable.photo_default_ta);
		}
		imv.setClickable(true);
		// Every page, the placeholder included, gets a RefreshClickListener bound to this adapter.
		imv.setOnClickListener(new RefreshClickListener(this));
		// Only when photos exist is the position used as an index into the album's photos.
		if (!activity.isPhotoListEmpty()) {
			
			Photo photo = (Photo) activity.mUserPage.album.photos.get(position);
			Util.logError("", "getView has              photo.url:"+photo.url);
			// local files are decoded directly, remote ones come from the cache
			if (photo.url.startsWith(HomeAdapter.sdCardPath)) {
				Bitmap photoB = BitmapFactory.decodeFile(photo.url);
				// A failed decode or a cache miss keeps the default image already set.
				if  (photoB != null) {
					imv.setImageBitmap(photoB);
				}
			} else {
				Bitmap photoB = BitmapCache.getBitmap(photo.url);
				if  (photoB != null) {
					imv.setImageBitmap(photoB);
				}
			}
		} else {
			Util.logError("", "getView noPhotos:");
		}
		((ViewPager) container).addView(itemView);
		return itemView;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		Util.logError("", "destroyItem position:"+position);
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		Util.logError("", "isViewFromObject:"+object.toString() + " arg0:"+view);
		// Pages are matched by identity, since instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void finishUpdate(View view) {
		
	}

	@Override
	public int getItemPosition(Object object) {
		// position none: pages are rebuilt whenever the data changes
		return -2;
	}
}
