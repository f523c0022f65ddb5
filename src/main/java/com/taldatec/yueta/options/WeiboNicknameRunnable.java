/*
 * Posted by WeiboUserInfoListener once the screen name is parsed. It hides the Weibo bind button,
 * shows pendingSecret in weiboNameText and re-enables the Weibo row that unbinding disabled.
 */
package com.taldatec.yueta.options;

import android.view.View;

class WeiboNicknameRunnable implements Runnable {
	final WeiboUserInfoListener listener;

	WeiboNicknameRunnable(WeiboUserInfoListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.bindWeiboButton
				.setVisibility(View.GONE);
		listener.activity.weiboNameText
				.setVisibility(View.VISIBLE);
		listener.activity.weiboNameText
				.setText(listener.activity.pendingSecret);
		listener.activity.bindWeiboLayout.setEnabled(true);
	}
}
