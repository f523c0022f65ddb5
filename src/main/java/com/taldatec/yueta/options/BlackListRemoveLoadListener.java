/*
 * Turns a load-more gesture on the removal screen into loadBlacks with fromStart false, appending
 * the next page.
 */
package com.taldatec.yueta.options;

import com.taldatec.widget.LoadListener;
import com.taldatec.yueta.YuetaApp;

class BlackListRemoveLoadListener implements LoadListener {
	final BlackListRemoveActivity activity;

	BlackListRemoveLoadListener(BlackListRemoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		activity.loadBlacks(YuetaApp.getInstance()
				.getLoginUid(), false);
	}

}
