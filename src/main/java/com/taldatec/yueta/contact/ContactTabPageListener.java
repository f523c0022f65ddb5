/*
 * Pager listener that maps the selected page index to a ContactTab by ordinal and tells the
 * activity to switch tabs.
 */
package com.taldatec.yueta.contact;

import android.support.v4.view.ViewPager;

class ContactTabPageListener implements ViewPager.OnPageChangeListener {
	
	final ContactActivity activity;
	
	ContactTabPageListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int arg0) {
		// The page index must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
		ContactTab tab = ContactTab.values()[arg0];
		activity.switchTab(tab);
		if (tab == ContactTab.Other) {
			// Selecting the Other tab reapplies the activity's current type.
			activity.switchType(activity.currentType);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

}
