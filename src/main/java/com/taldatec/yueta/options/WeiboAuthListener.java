/*
 * Handles the Bundle result of the login started by WeiboLoginClickListener through
 * activity.qqAuth. It copies access_token and expires_in from the Bundle into activity fields and
 * wraps them in com.c.a.a.a_2. Only when that object's a() returns true does it store uid, call
 * activity.loadAccount and save the token through AuthStore.
 */
package com.taldatec.yueta.options;

import android.os.Bundle;

import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

class WeiboAuthListener implements com.c.a.a.g {
	final WeiboLoginClickListener loginListener;

	WeiboAuthListener(WeiboLoginClickListener loginListener) {
		this.loginListener = loginListener;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void a(Bundle values) {
		// access_token goes into weiboUid and expires_in goes into qqOpenId. These two fields are
		// the arguments the a_2 constructor receives below.
		loginListener.activity.weiboUid = values
				.getString("access_token");
		loginListener.activity.qqOpenId = values
				.getString("expires_in");
		Util.logError("", "=======>");
		loginListener.activity.accessToken = new com.c.a.a.a_2(
				loginListener.activity.weiboUid,
				loginListener.activity.qqOpenId);

		// If a() returns false, nothing is saved and no account is loaded, but weiboUid, qqOpenId
		// and accessToken keep their new values.
		if (loginListener.activity.accessToken.a()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String date = sdf.format(new Date(
					loginListener.activity.accessToken.d()));

			loginListener.activity.userId = values
					.getString("uid");
			loginListener.activity.loadAccount();
			AuthStore.saveSinaToken(loginListener.activity,
					loginListener.activity.accessToken);
		}
	}

	@Override
	public void a(com.c.a.a.l e) {
	}

	@Override
	public void a(com.c.a.a.k e) {
	}
}
