/*
 * Receives the blacklist response broadcast for a ChatActivity and, when the broadcast carries the
 * expected extra, ends that activity's pending blacklist work and opens the blacklist screen.
 */
package com.taldatec.yueta.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.taldatec.yueta.options.BlackListActivity;

class BlackListReceiver extends BroadcastReceiver {
	final ChatActivity activity;

	BlackListReceiver(ChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without this extra are ignored, and the dialog and task are left untouched.
		if (intent.hasExtra("com.taldatec.yueta.key.inc_pmsg")) {
			Toast.makeText(activity, "拉黑成功",
					Toast.LENGTH_LONG).show();
			if (activity.blackListTask != null) {
				activity.blackListTask.cancel(true);
			}
			activity.loadingDialog.dismiss();
			Intent intent1 = new Intent();
			intent1.setClass(activity, BlackListActivity.class);
			activity.startActivity(intent1);
		}
	}
}
