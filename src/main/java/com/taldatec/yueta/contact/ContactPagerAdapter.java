/*
 * Supplies the two pages of ContactActivity's pager: position 0 is the recent list, and any other
 * position is the contact list.
 */
package com.taldatec.yueta.contact;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class ContactPagerAdapter extends PagerAdapter {
    final ContactActivity activity;

    ContactPagerAdapter(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(View view, int i) {
        ((ViewPager) view).addView(i == 0 ? activity.latestListView : activity.contactListView);
        return i == 0 ? activity.latestListView : activity.contactListView;
    }

    @Override
    public void destroyItem(View view, int i, Object obj) {
        ((ViewPager) view).removeView(i == 0 ? activity.latestListView : activity.contactListView);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
