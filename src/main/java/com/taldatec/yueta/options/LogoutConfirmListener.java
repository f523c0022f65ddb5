/*
 * Logs the user out when its dialog button is pressed. It removes the stored login info and clears
 * both saved social tokens. It stops the message queue service and nulls the app-wide access token
 * and open id. Finally it finishes the activity with result -1.
 */
package com.taldatec.yueta.options;

import android.content.DialogInterface;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.UserInfoKeeper;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
	final YueTaOptionsActivity activity;

	LogoutConfirmListener(YueTaOptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		UserInfoKeeper.removeLoginInfo(activity);
		AuthStore.clearTencentToken(activity);
		AuthStore.clearSinaToken(activity);
		MessageQueueService.stopMessageQueue(activity);
		YuetaApp.getInstance().setAccessToken(null);
		YuetaApp.getInstance().setOpenId(null);
		// -1 is the value of Activity.RESULT_OK, which lets the caller tell this exit apart from a
		// default cancel result.
		activity.setResult(-1);
		activity.finish();
	}
}
