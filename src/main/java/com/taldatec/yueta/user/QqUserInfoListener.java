/*
 * Receives the QQ profile response after login. Every error callback is empty, so only a JSON
 * response moves the flow on. handleUserInfo first sends the add-user request that
 * LoginResultReceiver answers, then copies profile fields into YuetaApp and AuthStore.
 */
package com.taldatec.yueta.user;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

class QqUserInfoListener implements com.tencent.tauth.a_2 {
	final UserShowLoginActivity activity;

	QqUserInfoListener(
			UserShowLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.tencent.b.c arg0, Object arg1) {
	}

	@Override
	public void a(com.tencent.b.e arg0, Object arg1) {
	}

	@Override
	public void a(IOException arg0, Object arg1) {
	}

	@Override
	public void a(Exception arg0, Object arg1) {
	}

	@Override
	public void a(MalformedURLException arg0, Object arg1) {
	}

	@Override
	public void a(SocketTimeoutException arg0, Object arg1) {
	}

	@Override
	public void a(JSONException arg0, Object arg1) {
	}

	@Override
	public void a(JSONObject response, Object state) {
		handleUserInfo(response, state);
	}

	@Override
	public void a(ConnectTimeoutException arg0, Object arg1) {
	}

	protected void handleUserInfo(JSONObject response, Object state) {
		Util.logError("", "-----response"+response.toString());
		try {
			// The request goes out before any field is read, so registration happens even if the
			// response lacks nickname or figureurl_qq_2. In that case a JSONException stops the
			// steps that follow.
			activity.sendAddUserRequest(activity.openId, "111111");

			YuetaApp.getInstance().setAccessToken(
							response.getString("nickname"));
			YuetaApp.getInstance().setOpenId(
							response.getString("figureurl_qq_2"));

			// Reached only when both earlier getString calls found their keys.
			AuthStore.saveQqNickname(activity, response.getString("nickname"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
