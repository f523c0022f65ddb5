/*
 * Turns a load-more gesture into a loadBlacks call for the logged-in uid with fromStart false, so
 * the next page is appended.
 */
package com.taldatec.yueta.options;

import com.taldatec.widget.LoadListener;
import com.taldatec.yueta.YuetaApp;

class BlackListLoadListener implements LoadListener {
	final BlackListActivity activity;

	BlackListLoadListener(BlackListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		activity.loadBlacks(YuetaApp.getInstance()
				.getLoginUid(), false);
	}
}
