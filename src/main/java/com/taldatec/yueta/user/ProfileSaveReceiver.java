/*
 * Handles the broadcast sent when profile saving finishes. On success it saves credentials and
 * login data, may share to Sina or Tencent, and opens home. On failure it picks a toast from the
 * error extra's type and code. It reads userName, password, params and loginToken from
 * UserInfoFillActivity, so these must be set first.
 */
package com.taldatec.yueta.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.upload.UploadException;
import com.taldatec.yueta.request.ServerException;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;

import java.io.IOException;
import java.io.Serializable;

class ProfileSaveReceiver extends BroadcastReceiver {

	final UserInfoFillActivity activity;

	ProfileSaveReceiver(UserInfoFillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(activity.fillInfoAction)) {
			// The inc_pmsg extra marks success; without it the error extra decides the message.
			if (intent.hasExtra("com.taldatec.yueta.key.inc_pmsg")) {
				MsgValues msgValues = (MsgValues) intent
						.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
				// 完善资料成功，跳到主页
				activity.progressDialog.dismiss();
				UserInfoKeeper.saveUserInfo(activity, activity.userName,
						activity.password, YuetaApp.getInstance().getLoginUid());
				// The server's data map is merged into the activity's params before they are
				// stored as login info.
				activity.params.putAll(msgValues.getMap("data"));
				UserInfoKeeper.saveLoginInfo(activity, activity.params);
				Util.logError("", "-----------sinaAccessTokenKeeper"
						+ (AuthStore.getSinaToken(activity).b().length() != 0));
				Util.logError("", "-----------qqAccessTokenKeeper"
						+ (String) AuthStore.getTencentToken(activity).get(1));
				Util.logError("", "-----------uname" + activity.userName);
				// 第三方分享回调
				if (AuthStore.getSinaToken(activity).b().length() != 0
						&&(activity.loginToken != null && activity.loginToken
								.equals(AuthStore.getSinaToken(activity).b()))) {
					// Runs when the stored Sina token's b() value is non-empty and equals
					// loginToken; the Tencent check runs only if this fails, so at most one share
					// happens.
					activity.shareWithLocation();
				} else if (((String) AuthStore.getTencentToken(activity).get(1)).length() != 0
						&&(activity.userName.equals(AuthStore.getTencentToken(activity)
								.get(1)))) {
					activity.shareDefaultImage();
				}
				Intent gotoHome = new Intent(activity,
						YueTaTabHome.class);
				activity.startActivity(gotoHome);
				activity.finish();
			} else {
				// 错误
				activity.progressDialog.dismiss();
				Serializable ex = intent
						.getSerializableExtra("com.taldatec.yueta.error");
				// UploadException is tested before IOException, so it always gets the network
				// message; a missing error extra falls through to the last branch.
				if (ex instanceof UploadException) {
					Toast.makeText(activity, "网络不给力，请稍后重试",
							Toast.LENGTH_SHORT).show();
				} else if (ex instanceof ServerException) {
					int errorCode = ((ServerException) ex).getCode();
					// Code 210 gets the nickname-taken toast; any other server code gets the
					// generic failure toast.
					if (errorCode == 210) {
						Toast.makeText(activity, "此昵称已被占用，请换一个",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "资料保存失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				} else if (ex instanceof IOException) {
					Toast.makeText(activity, "网络不给力，请稍后重试",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "资料保存失败，请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
