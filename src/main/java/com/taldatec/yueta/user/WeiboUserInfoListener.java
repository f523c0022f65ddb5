/*
 * Receives the Weibo profile response after Sina authorization and sends the add-user request for
 * sinaUid. It then parses screen_name and profile_image_url into the activity and stores the
 * nickname through AuthStore. Errors are only logged.
 */
package com.taldatec.yueta.user;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

class WeiboUserInfoListener implements com.c.a.a.b.h {
	final UserShowLoginActivity activity;

	WeiboUserInfoListener(
			UserShowLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(String resp) {
		Util.logError("", "++++++++" + resp);// sina用户数据

		try {
			// The request is sent before parsing, so a malformed response still triggers
			// registration; a JSONException only skips the profile fields.
			activity.sendAddUserRequest(activity.sinaUid, "111111");

			JSONObject jsonObject = new JSONObject(resp);
			activity.nickName = jsonObject.getString("screen_name");
			activity.headUrl = jsonObject.getString("profile_image_url");
			Util.logError("", "nicke_name" + activity.nickName);
			Util.logError("", "head_url" + activity.headUrl);
			YuetaApp.getInstance().setAccessToken(activity.nickName);
			YuetaApp.getInstance().setOpenId(activity.headUrl);
			AuthStore.saveSinaNickname(activity,
					activity.nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void a(com.c.a.a.l e) {
		Util.logError("", "++++++++weiboexception" + e);
	}
}
