/*
 * Callback for the Tencent login started by TencentLoginClickListener. On the JSONObject result,
 * it asks activity.weiboAuth for user info, which TencentUserInfoListener handles. It then saves
 * the access_token, openid and expires_in fields. The other callbacks are empty.
 */
package com.taldatec.yueta.options;

import org.json.JSONException;
import org.json.JSONObject;

import com.taldatec.yueta.util.AuthStore;

class TencentAuthListener implements com.tencent.tauth.b {
	final YueTaOptionsActivity activity;

	TencentAuthListener(YueTaOptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.tencent.tauth.d e) {

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void a(JSONObject response) {
		handleAuthSuccess(response);
	}

	protected void handleAuthSuccess(JSONObject response) {
		activity.weiboAuth.requestUserInfo(new TencentUserInfoListener(activity));
		// If any of the three keys is missing, nothing is saved, although the user-info request
		// has already been sent.
		try {
			AuthStore.saveTencentToken(activity,
					response.getString("access_token"),
					response.getString("openid"),
					response.getString("expires_in"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
