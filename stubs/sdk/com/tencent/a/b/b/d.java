// Stand-in for the WeChat SDK's SendMessageToWX.Req (obfuscated com.tencent.a.b.b.d): a share request.
package com.tencent.a.b.b;

public class d {
	/** transaction id */
	public String a;
	/** message */
	public g b;
	/** scene: 0 session, 1 timeline */
	public int c;
}
