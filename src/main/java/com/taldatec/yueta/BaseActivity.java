package com.taldatec.yueta;

import android.app.Activity;
import android.os.Bundle;

import com.stats.analytics.AnalyticsAgent;

/**
 * Base of the app's screens: each one finishes on the broadcast "com.taldatec.yueta.action.exit"
 * (sent before the login screen opens again) and reports its page to the analytics agent.
 */
public class BaseActivity extends Activity {
	private ContactUnreadManager exitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exitReceiver = new ContactUnreadManager();
		exitReceiver.register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.pageStart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsAgent.pageEnd(this);
	}

	@Override
	protected void onDestroy() {
		exitReceiver.unregister();
		super.onDestroy();
	}
}
