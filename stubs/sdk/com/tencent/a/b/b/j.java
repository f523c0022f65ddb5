// Stand-in for the WeChat SDK's WXWebpageObject (obfuscated com.tencent.a.b.b.j): a shared web page.
package com.tencent.a.b.b;

public class j {
	/** page URL */
	public String a;
}
