/*
 * Builds and sends a user update request carrying the selected labels. It also starts a timeout
 * task keyed by the message's n value. The reply is routed to the activity's action, which
 * LabelSaveReceiver listens for.
 */
package com.taldatec.yueta.home;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageQueueService;

class LabelUpdateRunnable implements Runnable {
	
	final UserEdLabelActivity activity;

	LabelUpdateRunnable(UserEdLabelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MsgValues msg = new MsgValues();

		msg.put("a", "update");
		msg.put("c", "user");

		MsgValues parameters = new MsgValues();
		parameters.put("uid", Integer.valueOf(activity.userPage.uid));
		StringBuilder tags = new StringBuilder();
		// Joins the labels with a pipe between them, so ["a","b","c"] becomes "a|b|c". One label
		// is sent unchanged, and an empty selection sends an empty string.
		if (activity.selectedLabels.size() > 1) {
			for (int i = 0; i < activity.selectedLabels.size() - 1; i++) {
				tags.append((String) activity.selectedLabels.get(i) + "|");
			}
			tags.append((String) activity.selectedLabels.get(activity.selectedLabels
					.size() - 1));
		} else if (activity.selectedLabels.size() == 1) {
			tags.append((String) activity.selectedLabels.get(0));
		} else {
			tags.append("");
		}

		parameters.put("tag", tags.toString());
		// The joined tags are written to the user page before any reply arrives. The save receiver
		// then returns this already-updated page.
		activity.userPage.tag = tags.toString();
		msg.put("p", parameters);

		// 在MessageQueue服务中注册信息返回后的广播处理
		MessageQueueService.registerMessageHandler(activity, true, msg,
				activity.action);
		// 将消息发送至消息队列
		MessageQueueService.sendMessage(activity, msg);
		
		// 延迟操作，超时检查任务
		activity.saveTask = new LabelUpdateTask(this);
		// The timeout task receives the message's n value. Its result handling treats any non-null
		// value as a failed save.
		activity.saveTask.execute(msg.getLongValue("n"));
	}

}
