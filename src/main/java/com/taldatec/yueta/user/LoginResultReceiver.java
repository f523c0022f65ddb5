/*
 * Handles the two server replies of third-party login on UserShowLoginActivity. When the add-user
 * reply succeeds, it saves the returned uid. Succeeded or not, it then calls exchangeUser with the
 * third-party id and the hashed fixed password. The authorization reply saves the uid and then
 * either sends the user to UserInfoFillActivity when the nickname or avatar is missing, or saves
 * the credentials and opens the home tabs. Both routes read isQqLogin, openId and sinaUid, which
 * the earlier login callbacks set on the activity.
 */
package com.taldatec.yueta.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;

class LoginResultReceiver extends BroadcastReceiver {
	final UserShowLoginActivity activity;

	LoginResultReceiver(
			UserShowLoginActivity userShowLoginActivity) {
		this.activity = userShowLoginActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This action is the one sendAddUserRequest ties to its add-user message, so this branch
		// handles that reply.
		if (action.equals(activity.qqUserRegistAction)) {
			MsgValues incMsg = (MsgValues) intent
					.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			if (incMsg != null && incMsg.getIntegerValue("code").intValue() == 1) {
				if (activity.progressDialog != null
						&& activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				activity.uid = incMsg.getMap("data").getIntegerValue("uid");
				YuetaApp.getInstance().saveUid(activity.uid);
				// isQqLogin picks which id becomes the user name: openId for QQ, sinaUid
				// otherwise.
				if (activity.isQqLogin) {
					MessageQueueService.exchangeUser(activity,
							activity.openId,
							MessageQueueService.md5Hex("111111"));
				} else {
					MessageQueueService.exchangeUser(activity,
							activity.sinaUid,
							MessageQueueService.md5Hex("111111"));
				}
			}else{
				if (activity.isQqLogin) {
					MessageQueueService.exchangeUser(activity,
							activity.openId,
							MessageQueueService.md5Hex("111111"));
				} else {
					MessageQueueService.exchangeUser(activity,
							activity.sinaUid,
							MessageQueueService.md5Hex("111111"));
				}
			}
		} else if (action.equals("com.taldatec.yueta.action.autheration_result")) {
			MsgValues incMsg = (MsgValues) intent
					.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			// A missing reply or a code other than 1 does nothing here, and the dialog is left as
			// it is.
			if (incMsg != null && incMsg.getIntegerValue("code").intValue() == 1) {
				if (activity.progressDialog != null
						&& activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				int mUid = incMsg.getMap("data").getIntegerValue("uid");
				String nickName = incMsg.getMap("data").getText("nick");
				String head_img = incMsg.getMap("data").getText("head_img");
				YuetaApp.getInstance().saveUid(mUid);
				Util.logError("", "-----mUid" + mUid);
				Util.logError("", "-----nickName" + nickName);
				Util.logError("", "-----head_img" + head_img);
				// An empty string counts as missing, the same as null, so a blank nickname or a
				// blank avatar URL sends the user to fill in the profile.
				if (nickName == null || head_img == null
						|| nickName.length() == 0 || head_img.length() == 0) {
					Intent intent1 = new Intent(activity,
							UserInfoFillActivity.class);
					if (activity.isQqLogin) {
						intent1.putExtra("uname", activity.openId);
						intent1.putExtra("pword", "111111");
					} else {
						intent1.putExtra("uname", activity.sinaUid);
						intent1.putExtra("pword", "111111");
						// Only the Sina path passes the access token on to the fill screen.
						intent1.putExtra("token", activity.sinaAccessToken);
					}
					activity.startActivity(intent1);
					activity.finish();
				} else {
					if (activity.isQqLogin) {
						UserInfoKeeper.saveUserInfo(activity,
								activity.openId, "111111", mUid);
					} else if (activity.sinaUid != null) {
						UserInfoKeeper.saveUserInfo(activity,
								activity.sinaUid, "111111", mUid);
					}
					Intent mainIntent = new Intent(activity,
							YueTaTabHome.class);
					activity.startActivity(mainIntent);
					activity.finish();
				}
			}
		}
	}
}
