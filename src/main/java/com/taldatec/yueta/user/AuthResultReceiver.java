/*
 * Handles the login result broadcast. On success it stores the uid, then sends the user either to
 * the profile-fill screen or straight home. On failure it clears the saved user info. It reads
 * userName, password and progressDialog from UserLoginActivity, so the activity must set them
 * before the broadcast arrives.
 */
package com.taldatec.yueta.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;

class AuthResultReceiver extends BroadcastReceiver {

	final UserLoginActivity activity;

	AuthResultReceiver(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored entirely, including the progress dialog
		// dismissal at the end.
		if (intent.getAction().equals("com.taldatec.yueta.action.autheration_result")) {
			MsgValues serMsgValue = (MsgValues) intent
					.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			MsgValues errMsg = (MsgValues) intent
					.getSerializableExtra("com.taldatec.yueta.key.msg");

			// 登陆成功
			if (serMsgValue != null
					&& serMsgValue.getIntegerValue("code") == 1) {
				// Success needs the inc_pmsg extra with code 1; uid, nick and head_img all come
				// from its data map.
				int mUid = serMsgValue.getMap("data").getIntegerValue(
						"uid");
				String nickName = serMsgValue.getMap("data").getText(
						"nick");
				String headImg = serMsgValue.getMap("data").getText(
						"head_img");
				YuetaApp.getInstance().saveUid(mUid);
				Util.logError("", "-----mUid" + mUid);
				Util.logError("", "-----nickName" + nickName);
				Util.logError("", "-----head_img" + headImg);
				// 如果已经完善资料则直接到首页，否则进入完善资料页
				if (nickName == null || headImg == null
						|| nickName.length() == 0 || headImg.length() == 0) {
					// A null or empty nick or head_img sends the user to fill in the profile,
					// carrying the credentials as uname and pword; no user info is saved on this
					// path.
					Intent fillInfo = new Intent(activity,
							UserInfoFillActivity.class);
					fillInfo.putExtra("uname", activity.userName);
					fillInfo.putExtra("pword", activity.password);
					activity.startActivity(fillInfo);
					activity.finish();
				} else {
					UserInfoKeeper.saveUserInfo(activity, activity.userName,
							activity.password, mUid);
					Intent gotoHomePage = new Intent(activity,
							YueTaTabHome.class);
					activity.startActivity(gotoHomePage);
					activity.finish();
				}
			} else {
				// Codes 221 and 222 get the wrong-credentials toast; any other failure, including
				// a missing message, shows nothing but still clears saved user info.
				if (errMsg != null
						&& (errMsg.getIntegerValue("code") == 221 || errMsg
								.getIntegerValue("code") == 222)) {
					Toast.makeText(activity, "帐号或密码错误", Toast.LENGTH_SHORT)
							.show();
				}
				UserInfoKeeper.clearAll(activity);
			}
			activity.progressDialog.dismiss();
		}
	}
}
