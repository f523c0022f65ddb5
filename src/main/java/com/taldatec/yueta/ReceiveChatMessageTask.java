package com.taldatec.yueta;

import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageHandler;

class ReceiveChatMessageTask extends MessageHandler {
	final YuetaApp app;
	
	ReceiveChatMessageTask(YuetaApp app, Context context, String topic,
			String queue) {
		super(context, topic, queue);
		this.app = app;
	}
	
	@Override
	public void onMessage(MsgValues msg) {
		// 通知主界面更新聊天消息提示
		app.sendBroadcast(new Intent("ACTION_RECEIVE_CHAT_MESSAGE_TAB"));
	}
}
