/*
 * On click, starts the Sina login through activity.qqAuth. It passes itself to a new
 * WeiboAuthListener so that listener can reach the activity.
 */
package com.taldatec.yueta.options;

import android.view.View;
import android.view.View.OnClickListener;

class WeiboLoginClickListener implements OnClickListener {
	final YueTaOptionsActivity activity;

	WeiboLoginClickListener(YueTaOptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.qqAuth.login(new WeiboAuthListener(this));
	}
}
