/*
 * Listener for a request whose JSON response carries a nickname. Only the JSONObject overload
 * acts, storing that field through AuthStore.saveQqNickname; every other overload has an empty
 * body.
 */
package com.taldatec.yueta.wishing;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import com.taldatec.yueta.util.AuthStore;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

class NicknameRequestListener implements com.tencent.tauth.a_2 {
	final WishingActivity activity;

	NicknameRequestListener(WishingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.tencent.b.c response, Object state) {

	}

	@Override
	public void a(com.tencent.b.e e, Object state) {

	}

	@Override
	public void a(IOException e, Object state) {

	}

	@Override
	public void a(MalformedURLException e, Object state) {

	}

	@Override
	public void a(Exception e, Object state) {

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
		// A response without "nickname" makes getString throw JSONException, which is printed, and
		// nothing is saved.
		try {
			String avatar = response.getString("nickname");
			AuthStore.saveQqNickname(activity, avatar);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
