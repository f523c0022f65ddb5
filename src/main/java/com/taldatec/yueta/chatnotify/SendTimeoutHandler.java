/*
 * Receives the delayed messages that ChatMessageManager.sendMessage schedules. When one fires, it
 * asks the database to mark that sequence as failed and broadcasts a data update if the database
 * reports a change.
 */
package com.taldatec.yueta.chatnotify;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.util.Util;

import java.lang.ref.WeakReference;

// handles timeout for outgoing message.
// If no send result arrives in time, the message is marked as failed.
class SendTimeoutHandler extends Handler {
	/**
	 * Holds the context weakly, so a pending timeout does not keep it alive; the timeout is
	 * dropped if the context has been collected.
	 */
	private WeakReference contextRef;
	
	public SendTimeoutHandler(Context context) {
		contextRef = new WeakReference(context);
	}
	
	@Override
	public void handleMessage(Message msg) {
		Util.logInfo("ChatMessageHelper", "mark message " + msg.obj +"as faile");
		// Only a Long sequence with a live context is acted on; any other message is logged and
		// ignored.
		if (msg.obj != null && (msg.obj instanceof Long) &&
				contextRef.get() != null) {
			long sequence = (Long) msg.obj;
			boolean result = YuetaDatabaseHelper.getInstance((Context) contextRef.get()).markSendingAsError(sequence);
			if (result) {
				((Context) contextRef.get()).sendBroadcast(new Intent("com.taldatec.action.chat_message_data_updated"));
			}
		}
	}
}
