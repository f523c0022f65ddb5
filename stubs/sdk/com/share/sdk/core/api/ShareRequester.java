// Stand-in for the Sina Weibo SDK's status API (the code names it only com.share.sdk.core.api.ShareRequester):
// posting a status with a picture and a position reports done, on the main thread, with the new status as
// JSON while the token is valid; it fails with a WeiboException otherwise.
package com.share.sdk.core.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareRequester {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final com.c.a.a.a_2 token;

	public ShareRequester(com.c.a.a.a_2 token) {
		this.token = token;
	}

	public void share(final String content, final String file, final String lat, final String lon,
			final com.c.a.a.b.h listener) {
		handler.post(new Runnable() {
			public void run() {
				if (!token.a()) {
					listener.a(new com.c.a.a.l("token not valid"));
					return;
				}
				try {
					JSONObject status = new JSONObject();
					status.put("text", content);
					status.put("pic", file);
					status.put("lat", lat);
					status.put("long", lon);
					listener.a(status.toString());
				} catch (JSONException e) {
					listener.a(new com.c.a.a.l(e.getMessage()));
				}
			}
		});
	}
}
