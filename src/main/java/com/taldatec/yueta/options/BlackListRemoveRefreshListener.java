/*
 * Turns a pull-to-refresh gesture on the removal screen into loadBlacks with fromStart true,
 * reloading from offset 0.
 */
package com.taldatec.yueta.options;

import com.taldatec.widget.RefreshListener;
import com.taldatec.yueta.YuetaApp;

class BlackListRemoveRefreshListener implements RefreshListener {
	final BlackListRemoveActivity activity;

	BlackListRemoveRefreshListener(BlackListRemoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.loadBlacks(YuetaApp.getInstance()
				.getLoginUid(), true);
	}

}
