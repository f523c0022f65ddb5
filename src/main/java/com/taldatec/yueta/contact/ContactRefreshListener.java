/*
 * Pull-to-refresh handler that asks the shared wish manager to refresh contacts of the activity's
 * current type, then requests a new contact count.
 */
package com.taldatec.yueta.contact;

import com.taldatec.widget.RefreshListener;
import com.taldatec.yueta.YuetaApp;

class ContactRefreshListener implements RefreshListener {
	
	final ContactActivity activity;
	
	ContactRefreshListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		YuetaApp.getInstance().getWishManager().refreshContacts(activity.currentType);
		YuetaApp.getInstance().getWishManager().requestContactCount();

	}

}
