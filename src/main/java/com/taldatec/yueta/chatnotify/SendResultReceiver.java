/*
 * Applies the outcome of an outgoing send. A result payload is passed to
 * ChatMessageManager.saveIncomingMessage. If only the original request comes back, that message's
 * stored state is set to SendError and listeners are told to reload.
 */
package com.taldatec.yueta.chatnotify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.MessageState;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.util.Util;

// Receives the outgoing message sent result
class SendResultReceiver extends BroadcastReceiver {
	final ChatMessageManager helper;

	SendResultReceiver(ChatMessageManager helper) {
		this.helper = helper;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Util.logInfo("chat", "Receive send chat message result");
		if (intent.hasExtra("com.taldatec.yueta.key.inc_pmsg")) {
			MsgValues msg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			helper.saveIncomingMessage(msg);
		}
		// otherwise the original outgoing message came back: mark it as failed
		else if (intent.hasExtra("com.taldatec.yueta.key.req_msg")) {
			long sequence = ((MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.req_msg")).getSequence();
			// A negative sequence is skipped, so no database row is changed and no broadcast is
			// sent.
			if (sequence >= 0) {
				YuetaDatabaseHelper.getInstance(helper.context).updateChatMessageState(sequence, MessageState.SendError);
				helper.context.sendBroadcast(new Intent("com.taldatec.action.chat_message_data_updated"));
			}
		}
	}
}
