/*
 * Handles a dialog button press that unbinds one social account. The weiboLogin flag chosen at
 * construction decides which stored token is cleared and which row of the options screen goes back
 * to its unbound look.
 */
package com.taldatec.yueta.options;

import android.content.DialogInterface;
import android.view.View;

import com.taldatec.yueta.util.AuthStore;

class BindDialogClickListener implements DialogInterface.OnClickListener {
	final YueTaOptionsActivity activity;
	final boolean weiboLogin;

	BindDialogClickListener(YueTaOptionsActivity activity,
			boolean weiboLogin) {
		this.activity = activity;
		this.weiboLogin = weiboLogin;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// When weiboLogin is true, the Tencent token and the QQ row are reset. When it is false,
		// the Sina token and the Weibo row are reset.
		if (weiboLogin) {
			AuthStore.clearTencentToken(activity);
			activity.bindQqButton.setVisibility(View.VISIBLE);
			activity.qqNickText.setVisibility(View.GONE);
			// The row stays disabled until QqNicknameRunnable enables it again after a new
			// nickname arrives.
			activity.bindQqLayout.setEnabled(false);
		} else {
			AuthStore.clearSinaToken(activity);
			activity.bindWeiboButton
					.setVisibility(View.VISIBLE);
			activity.weiboNameText
					.setVisibility(View.GONE);
			activity.bindWeiboLayout.setEnabled(false);
		}
	}
}
