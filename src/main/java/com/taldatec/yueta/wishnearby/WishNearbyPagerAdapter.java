/*
 * Serves a fixed list of prebuilt views to a ViewPager. Instantiating a page adds its view to the
 * container and destroying it removes that view. Because the view itself is the page key,
 * isViewFromObject is a plain identity check.
 */
package com.taldatec.yueta.wishnearby;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages are the decor views of the embedded activities, in list order.
 */
class WishNearbyPagerAdapter extends PagerAdapter {
	final WishNearbyPagerActivity activity;
	final ArrayList<View> views;

	WishNearbyPagerAdapter(WishNearbyPagerActivity activity, ArrayList<View> views) {
		this.activity = activity;
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is looked up again by position rather than taken from object, but both are the
		// same view, since instantiateItem returned it.
		container.removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
