/*
 * Receives the Sina Weibo authorization callbacks for UserShowLoginActivity. On success it copies
 * the token, expiry and uid from the bundle into the activity and builds the shared static
 * sinaToken. When sinaToken.a() returns true, it fetches the Weibo profile, stores the token,
 * shows the waiting dialog and starts SinaLoginTask. The error, exception and cancel callbacks
 * only show a long toast.
 */
package com.taldatec.yueta.user;

import android.os.Bundle;
import android.widget.Toast;

import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SinaAuthListener implements com.c.a.a.g {
	final UserShowLoginActivity activity;

	public SinaAuthListener(
			UserShowLoginActivity userShowLoginActivity) {
		super();
		this.activity = userShowLoginActivity;
	}

	@Override
	public void a(Bundle value) {
		activity.sinaAccessToken = value.getString("access_token");
		activity.sinaExpiresIn = value.getString("expires_in");
		activity.sinaUid = value.getString("uid");
		Util.logError("", "=======>" + activity.sinaUid);
		UserShowLoginActivity.sinaToken = new com.c.a.a.a_2(activity.sinaAccessToken, activity.sinaExpiresIn);

		// When a() returns false, nothing else happens: no profile fetch, no saved token and no
		// dialog.
		if (UserShowLoginActivity.sinaToken.a()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			@SuppressWarnings("unused")
			String date = sdf.format(new Date(UserShowLoginActivity.sinaToken.d()));
			// fetchSinaUserInfo parses sinaUid with Long.parseLong, so a missing or non-numeric
			// uid throws here before the token is saved.
			activity.fetchSinaUserInfo();
			AuthStore.saveSinaToken(activity, UserShowLoginActivity.sinaToken);
			activity.progressDialog.showMessage("登录中，请稍等...");
			new SinaLoginTask(this)
					.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void a(com.c.a.a.k e) {
		Toast.makeText(activity.getApplicationContext(),
				"Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void a(com.c.a.a.l e) {
		Toast.makeText(activity.getApplicationContext(),
				"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(activity.getApplicationContext(), "Auth cancel",
				Toast.LENGTH_LONG).show();
	}
}
