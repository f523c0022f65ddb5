/*
 * Handles the registration result broadcast. On success it saves the new uid, passes the email and
 * an MD5 hex of the password to MessageQueueService, and opens the profile-fill screen. A 210
 * error reports the email as taken.
 */
package com.taldatec.yueta.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.Util;

class RegistResultReceiver extends BroadcastReceiver {

	final UserRegistActivity activity;

	RegistResultReceiver(UserRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(activity.registAction)) {
			MsgValues serMsgValue = (MsgValues) intent
					.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			MsgValues errMsg = (MsgValues) intent
					.getSerializableExtra("com.taldatec.yueta.key.msg");
			// 注册成功
			if (serMsgValue != null
					&& serMsgValue.getIntegerValue("code") == 1) {
				int mUid = serMsgValue.getMap("data").getIntegerValue("uid");
				// The uid goes into the activity's state field as well as the app-wide store.
				activity.state = mUid;
				YuetaApp.getInstance().saveUid(mUid);
				MessageQueueService.exchangeUser(activity, activity.email,
						MessageQueueService.md5Hex(activity.password));
				Intent intent2 = new Intent(activity,
						UserInfoFillActivity.class);
				// The email travels as uname, with the raw password as pword.
				intent2.putExtra("uname", activity.email);
				intent2.putExtra("pword", activity.password);
				activity.startActivity(intent2);
				activity.finish();

				// 注册失败
			} else if (errMsg != null
					&& errMsg.getIntegerValue("code") == 210) {
				Toast.makeText(activity, "此邮箱已被占用", Toast.LENGTH_SHORT)
						.show();
				Util.logError("",
						String.valueOf(errMsg.getIntegerValue("code")));
			}
			// Any other failure shows nothing; the loading dialog closes for every broadcast with
			// the matching action.
			activity.loadingDialog.dismiss();
		}
	}
}
