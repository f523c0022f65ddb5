// Stand-in for the Sina Weibo SDK's WeiboException (obfuscated com.c.a.a.l).
package com.c.a.a;

public class l extends Exception {
	public l(String message) {
		super(message);
	}
}
