/*
 * Weibo request callback for UserInfoFillActivity; it only logs the response string or the error
 * and changes nothing else.
 */
package com.taldatec.yueta.user;

import com.taldatec.yueta.util.Util;

class WeiboLogListener implements com.c.a.a.b.h {
	final UserInfoFillActivity activity;

	WeiboLogListener(
			UserInfoFillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(String resp) {
		Util.logError("", "/////////onComplete" + resp);
	}

	@Override
	public void a(com.c.a.a.l e) {
		Util.logError("", "//////////onError" + e);
	}
}
