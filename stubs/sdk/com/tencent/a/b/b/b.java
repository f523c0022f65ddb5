// Stand-in for the WeChat SDK's IWXAPI (obfuscated com.tencent.a.b.b.b). WeChat counts as installed unless
// the system property stub.weixin.installed is "false"; an installed WeChat reports the API level
// stub.weixin.api (default 553779201, the first with timeline sharing). sendReq hands the request over (true).
package com.tencent.a.b.b;

public class b {
	b() {
	}

	private static boolean installed() {
		return !"false".equals(System.getProperty("stub.weixin.installed"));
	}

	/** registerApp */
	public boolean a(String appId) {
		return installed();
	}

	/** sendReq */
	public boolean a(d request) {
		return true;
	}

	/** getWXAppSupportAPI: 0 when WeChat is not installed. */
	public int a() {
		return installed() ? Integer.getInteger("stub.weixin.api", 553779201) : 0;
	}
}
