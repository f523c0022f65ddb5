/*
 * Load-more handler that asks the shared wish manager for more contacts of the activity's current
 * type, then requests an updated contact count.
 */
package com.taldatec.yueta.contact;

import com.taldatec.widget.LoadListener;
import com.taldatec.yueta.YuetaApp;

class ContactLoadMoreListener implements LoadListener {
	
	final ContactActivity activity;
	
	ContactLoadMoreListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		YuetaApp.getInstance().getWishManager().reloadContacts(activity.currentType);
		YuetaApp.getInstance().getWishManager().requestContactCount();

	}

}
