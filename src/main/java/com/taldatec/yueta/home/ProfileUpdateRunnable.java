/*
 * Builds and sends a user update request from the profile fields. It registers the reply action,
 * sends the message, and starts the timeout task that reports failure if no reply arrives.
 */
package com.taldatec.yueta.home;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageQueueService;

class ProfileUpdateRunnable implements Runnable {
	
	final UserEdActivity activity;

	ProfileUpdateRunnable(UserEdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MsgValues msg = new MsgValues();

		msg.put("a", "update");
		msg.put("c", "user");

		MsgValues parameters = new MsgValues();
		// The birth month sent here is the 1-based value that BirthdayChangedListener stores.
		parameters.put("uid", Integer.valueOf(activity.userPage.uid));
		parameters.put("nick", activity.userPage.nick);
		parameters.put("birth_year",
				Integer.valueOf(activity.userPage.birthYear));
		parameters.put("birth_month",
				Integer.valueOf(activity.userPage.birthMonth));
		parameters.put("birth_day",
				Integer.valueOf(activity.userPage.birthDay));
		// Job and industries are sent only when they are non-empty, so blank values are left out
		// of the request.
		if (activity.userPage.job != null && activity.userPage.job.length() > 0) {
			parameters.put("job", activity.userPage.job);
		}
		if (activity.userPage.industries != null
				&& activity.userPage.industries.length() > 0) {
			// The industries value is sent under the key "industrys".
			parameters.put("industrys",
					activity.userPage.industries);
		}
		msg.put("p", parameters);

		// 在MessageQueue服务中注册信息返回后的广播处理
		MessageQueueService.registerMessageHandler(activity, true, msg,
				activity.actionName);
		// 将消息发送至消息队列
		MessageQueueService.sendMessage(activity, msg);
		
		// 延迟操作，超时检查任务
		activity.saveTask = new ProfileUpdateTask(this);
		// The timeout task is stored on the activity so that ProfileSaveReceiver can cancel it
		// when the reply comes.
		activity.saveTask.execute(msg.getLongValue("n"));
	}

}
