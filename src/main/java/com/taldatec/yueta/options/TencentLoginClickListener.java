/*
 * On click, starts the Tencent login through activity.weiboAuth, with a fresh TencentAuthListener
 * to receive the result.
 */
package com.taldatec.yueta.options;

import android.view.View;
import android.view.View.OnClickListener;

class TencentLoginClickListener implements OnClickListener {
	final YueTaOptionsActivity activity;

	TencentLoginClickListener(YueTaOptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		TencentAuthListener authListener = new TencentAuthListener(activity);
		activity.weiboAuth.login(authListener);
	}

}
