// Stand-in for the Tencent (QQ) open SDK's Tencent class (obfuscated com.tencent.tauth.c). Sign-in answers,
// on the main thread, with the QQ account the run gives in system properties: stub.qq.openid (none given:
// the sign-in is cancelled), stub.qq.token and stub.qq.expires (seconds; a fresh token and one day when
// unset). "user/get_simple_userinfo" answers with stub.qq.nick and stub.qq.head; other requests (shares)
// report done with ret 0 while the session is valid.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String openId;
	private String token;
	private long expiresTime;

	public static c a(String appId, Context context) {
		return new c();
	}

	public void a(String openId) {
		this.openId = openId;
	}

	public void a(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean a() {
		return token != null && openId != null && System.currentTimeMillis() < expiresTime;
	}

	public String b() {
		return token;
	}

	public String c() {
		return openId;
	}

	public long d() {
		return expiresTime;
	}

	public void a(int requestCode, int resultCode, Intent data) {
	}

	public int a(Activity activity, String scope, final b listener) {
		handler.post(new Runnable() {
			public void run() {
				String id = System.getProperty("stub.qq.openid");
				if (id == null) {
					listener.onCancel();
					return;
				}
				String accessToken = System.getProperty("stub.qq.token", UUID.randomUUID().toString());
				String expiresIn = System.getProperty("stub.qq.expires", "86400");
				a(accessToken, expiresIn);
				a(id);
				listener.a(json("openid", id, "access_token", accessToken, "expires_in", expiresIn));
			}
		});
		return 0;
	}

	public void a(Context context) {
		token = null;
		openId = null;
		expiresTime = 0;
	}

	public void a(String graphPath, Bundle params, String httpMethod, final a_2 listener, final Object state) {
		final boolean valid = a();
		final JSONObject answer = "user/get_simple_userinfo".equals(graphPath)
				? json("ret", 0, "nickname", System.getProperty("stub.qq.nick"), "figureurl_qq_2", System.getProperty("stub.qq.head"))
				: json("ret", 0);
		handler.post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (valid) {
					listener.a(answer, state);
				} else {
					Exception e = new Exception("QQ session not valid");
					listener.a(e, state);
				}
			}
		});
	}

	private static JSONObject json(Object... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
