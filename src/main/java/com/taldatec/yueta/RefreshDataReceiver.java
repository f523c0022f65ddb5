/*
 * Runs when the message queue service reports it is initialized, then subscribes chat queues,
 * requests relation sync and requests push messages through the three managers held by YuetaApp.
 */
package com.taldatec.yueta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshDataReceiver extends BroadcastReceiver {
	final YuetaApp app;
	
	RefreshDataReceiver(YuetaApp app) {
		this.app = app;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		app.chatManager.subscribeChatQueues();

		app.wishManager.requestRelationSync();

		app.contactManager.requestPushMessages();

	}
}
