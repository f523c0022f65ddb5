/*
 * Receives the Tencent user-info reply requested by TencentAuthListener. Only the JSONObject
 * callback does any work. It reads nickname into activity.pendingAccount, posts QqNicknameRunnable
 * on activity.delayHandler to update the views, and saves the nickname through AuthStore. All the
 * exception callbacks are empty, so a failed request leaves the QQ row as it was.
 */
package com.taldatec.yueta.options;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.Util;

class TencentUserInfoListener implements com.tencent.tauth.a_2 {
	final YueTaOptionsActivity activity;

	TencentUserInfoListener(YueTaOptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.tencent.b.c e, Object state) {

	}

	@Override
	public void a(com.tencent.b.e e, Object state) {

	}

	@Override
	public void a(IOException e, Object state) {

	}

	@Override
	public void a(Exception e, Object state) {

	}

	@Override
	public void a(MalformedURLException e, Object state) {

	}

	@Override
	public void a(SocketTimeoutException e, Object state) {

	}

	@Override
	public void a(ConnectTimeoutException e, Object state) {

	}

	@Override
	public void a(JSONException e, Object state) {

	}

	@Override
	public void a(JSONObject response, Object state) {
		handleUserInfo(response, state);
	}

	protected void handleUserInfo(JSONObject response, Object state) {
		// response must be non-null here, or the toString call throws before anything is stored.
		Util.logError("", "-----response" + response.toString());
		try {
			activity.pendingAccount = response.getString("nickname");
			// pendingAccount is assigned before the post because the runnable reads that field
			// when it runs on the handler's thread.
			activity.delayHandler
					.post(new QqNicknameRunnable(this));
			AuthStore.saveQqNickname(activity, activity.pendingAccount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
