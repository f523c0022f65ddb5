package com.taldatec.yueta;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Finishes the activity it is registered on when "com.taldatec.yueta.action.exit" is broadcast. */
public class ContactUnreadManager extends BroadcastReceiver {
	public static final String ACTION_EXIT = "com.taldatec.yueta.action.exit";

	private Activity activity;

	public void register(Activity activity) {
		this.activity = activity;
		activity.registerReceiver(this, new IntentFilter(ACTION_EXIT));
	}

	public void unregister() {
		if (activity != null) {
			activity.unregisterReceiver(this);
			activity = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity != null) {
			activity.finish();
		}
	}
}
