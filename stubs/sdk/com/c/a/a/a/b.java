// Stand-in for the Sina Weibo SDK's UsersAPI (obfuscated com.c.a.a.a.b). Showing a user answers, on the
// main thread, with the account the run gives in system properties: the user stub.weibo.uid has the
// screen_name stub.weibo.nick and profile_image_url stub.weibo.head; any other user or an invalid
// token fails with a WeiboException.
package com.c.a.a.a;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class b {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final com.c.a.a.a_2 token;

	public b(com.c.a.a.a_2 token) {
		this.token = token;
	}

	public void a(final long uid, final com.c.a.a.b.h listener) {
		handler.post(new Runnable() {
			public void run() {
				if (!token.a() || !String.valueOf(uid).equals(System.getProperty("stub.weibo.uid"))) {
					listener.a(new com.c.a.a.l("no such user or token not valid: " + uid));
					return;
				}
				try {
					JSONObject user = new JSONObject();
					user.put("id", uid);
					user.put("screen_name", System.getProperty("stub.weibo.nick"));
					user.put("profile_image_url", System.getProperty("stub.weibo.head"));
					listener.a(user.toString());
				} catch (JSONException e) {
					listener.a(new com.c.a.a.l(e.getMessage()));
				}
			}
		});
	}
}
