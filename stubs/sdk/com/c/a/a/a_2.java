// Stand-in for the Sina Weibo SDK's Oauth2AccessToken (obfuscated com.c.a.a.a_2): an access token and the
// time (ms) it expires at.
package com.c.a.a;

import android.text.TextUtils;

public class a_2 {
	private String token = "";
	private long expiresTime;

	public a_2() {
	}

	public a_2(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	/** Valid while there is a token and it has not expired (0 = no expiry known). */
	public boolean a() {
		return !TextUtils.isEmpty(token) && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}

	public String b() {
		return token;
	}

	public void c(String token) {
		this.token = token;
	}

	public long d() {
		return expiresTime;
	}

	public void a(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
