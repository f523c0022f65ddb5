// Stand-in for the Sina Weibo SDK's SsoHandler (obfuscated com.c.a.a.c.a_2). Sign-in answers, on the main
// thread, with the Weibo account the run gives in system properties: stub.weibo.uid (none given: the
// sign-in is cancelled), stub.weibo.token and stub.weibo.expires (seconds; a fresh token and one day
// when unset).
package com.c.a.a.c;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class a_2 {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public a_2(Activity activity, com.c.a.a.e authInfo) {
	}

	public void a(final com.c.a.a.g listener) {
		handler.post(new Runnable() {
			public void run() {
				String uid = System.getProperty("stub.weibo.uid");
				if (uid == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("access_token", System.getProperty("stub.weibo.token", UUID.randomUUID().toString()));
				values.putString("expires_in", System.getProperty("stub.weibo.expires", "86400"));
				values.putString("uid", uid);
				listener.a(values);
			}
		});
	}

	public void a(int requestCode, int resultCode, Intent data) {
	}
}
