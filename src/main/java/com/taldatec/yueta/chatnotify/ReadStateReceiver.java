/*
 * Handles a report that messages were read. It takes the sender uid from the payload's "data" map
 * and passes it to ChatMessageManager.clearMessagesFrom, which updates the local database and
 * notifies listeners.
 */
package com.taldatec.yueta.chatnotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.util.Util;

// receives the read state reported by another party
class ReadStateReceiver extends BroadcastReceiver {
	final ChatMessageManager helper;

	ReadStateReceiver(ChatMessageManager helper) {
		this.helper = helper;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Util.logInfo("chat", "Receive message read state");
		if (intent.hasExtra("com.taldatec.yueta.key.inc_pmsg")) {
			MsgValues msg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			MsgValues data = msg.getMap("data");
			if (data != null) {
				// A missing from_uid yields -1, which is still passed to clearMessagesFrom.
				int from_uid = data.getInt("from_uid", -1);
				helper.clearMessagesFrom(from_uid);
			}
		}
	}
}
