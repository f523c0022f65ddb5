// Stand-in for the WeChat SDK's WXAPIFactory (obfuscated com.tencent.a.b.b.e): makes the API object.
package com.tencent.a.b.b;

import android.content.Context;

public class e {
	public static b a(Context context, String appId, boolean checkSignature) {
		return new b();
	}
}
