/*
 * Parses the user-info reply string for the Sina account. It stores screen_name in
 * activity.pendingSecret and profile_image_url in activity.pendingToken. It then posts
 * WeiboNicknameRunnable to activity.handler to update the views, and saves the screen name through
 * AuthStore.
 */
package com.taldatec.yueta.options;

import org.json.JSONException;
import org.json.JSONObject;

import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.Util;

class WeiboUserInfoListener implements com.c.a.a.b.h {
	final YueTaOptionsActivity activity;

	WeiboUserInfoListener(YueTaOptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.c.a.a.l e) {
		// A request error is only logged, and the Weibo row keeps its current state.
		Util.logError("", "++++++++weiboexception" + e);
	}

	@Override
	public void a(String response) {
		Util.logError("", "++++++++" + response);

		// Invalid JSON or a missing key throws before the post, so the row keeps its unbound look
		// and no name is saved.
		try {
			JSONObject jsonObject = new JSONObject(response);
			activity.pendingSecret = jsonObject
					.getString("screen_name");
			activity.pendingToken = jsonObject
					.getString("profile_image_url");
			Util.logError("", "nicke_name" + activity.pendingSecret);
			Util.logError("", "head_url" + activity.pendingToken);
			activity.handler
					.post(new WeiboNicknameRunnable(this));
			AuthStore.saveSinaNickname(activity, activity.pendingSecret);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
