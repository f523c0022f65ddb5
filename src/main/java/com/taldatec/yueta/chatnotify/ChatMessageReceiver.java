/*
 * Converts an incoming chat payload from a broadcast into a ChatMessage and marks it as received
 * and unread. It then hands the message to ChatMessageManager.onMessageReceived for storage and
 * alerts.
 */
package com.taldatec.yueta.chatnotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.model.ChatMessage;
import com.taldatec.yueta.model.Direction;
import com.taldatec.yueta.model.MessageState;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.util.Util;

// Receives new chat messages.
class ChatMessageReceiver extends BroadcastReceiver {
	final ChatMessageManager helper;

	ChatMessageReceiver(ChatMessageManager helper) {
		this.helper = helper;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Util.logInfo("chat", "Receive chat message");
		// Broadcasts without the payload extra are logged and otherwise ignored.
		if (intent.hasExtra("com.taldatec.yueta.key.inc_pmsg")) {
			MsgValues msg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			ChatMessage chat = new ChatMessage(msg);
			chat.setDirection(Direction.Receive);
			chat.setState(MessageState.NotRead);
			helper.onMessageReceived(chat);
		}
	}
}
