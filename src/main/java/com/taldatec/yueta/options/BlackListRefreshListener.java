/*
 * Turns a pull-to-refresh gesture into a loadBlacks call for the logged-in uid with fromStart
 * true, so the list is reloaded from offset 0.
 */
package com.taldatec.yueta.options;

import com.taldatec.widget.RefreshListener;
import com.taldatec.yueta.YuetaApp;

class BlackListRefreshListener implements RefreshListener {
	final BlackListActivity activity;

	BlackListRefreshListener(BlackListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.loadBlacks(YuetaApp.getInstance()
				.getLoginUid(), true);

	}

}
