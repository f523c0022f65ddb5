// Stand-in for the Sina Weibo SDK's app registration (obfuscated com.c.a.a.e): app key and redirect URL.
package com.c.a.a;

public class e {
	public static e a(String appKey, String redirectUrl) {
		return new e();
	}
}
