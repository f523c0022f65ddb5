/*
 * Receives the QQ login result as JSON, stores the openid and token through AuthStore, and
 * requests the user's profile with a QqUserInfoListener. It then shows the waiting dialog and
 * starts QqLoginTask, which closes that dialog with an alert if it is still open when the task
 * finishes.
 */
package com.taldatec.yueta.user;

import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

class QqLoginListener extends QqBaseListener {
	final UserShowLoginActivity activity3;
	QqLoginListener(UserShowLoginActivity activity){
		super(activity);
		this.activity3 = activity;
	}
	
	@Override
	protected void onJsonResult(JSONObject value) {
		Util.logError("", "=====value" + value.toString());
		// An empty result returns before the dialog and task, so no wait begins.
		if (value.length() == 0) {
			return;
		} else {
			try {
					activity3.openId = value.getString("openid");
					AuthStore.saveTencentToken(activity3, value.getString("access_token"),
							value.getString("openid"), value.getString("expires_in"));
					activity3.qqAuth.requestUserInfo(new QqUserInfoListener(activity3));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// This is reached even after a JSONException from a missing key, so the dialog and task
		// still start in that case.
		activity3.progressDialog.showMessage("登录中，请稍等...");
		new QqLoginTask(this).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
