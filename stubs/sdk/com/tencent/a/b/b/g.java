// Stand-in for the WeChat SDK's WXMediaMessage (obfuscated com.tencent.a.b.b.g): the message a share sends.
package com.tencent.a.b.b;

public class g {
	private final j page;
	/** title */
	public String b;
	/** description */
	public String c;
	/** thumbnail JPEG bytes */
	public byte[] d;

	public g(j page) {
		this.page = page;
	}
}
