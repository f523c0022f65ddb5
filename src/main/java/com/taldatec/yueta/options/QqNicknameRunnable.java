/*
 * Posted by TencentUserInfoListener to show the fetched QQ nickname. It hides the bind button,
 * shows pendingAccount in qqNickText and re-enables the QQ row.
 */
package com.taldatec.yueta.options;

import android.view.View;

class QqNicknameRunnable implements Runnable {
	final TencentUserInfoListener listener;

	QqNicknameRunnable(TencentUserInfoListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.bindQqButton.setVisibility(View.GONE);
		listener.activity.qqNickText.setVisibility(View.VISIBLE);
		listener.activity.qqNickText
				.setText(listener.activity.pendingAccount);
		listener.activity.bindQqLayout.setEnabled(true);
	}
}
