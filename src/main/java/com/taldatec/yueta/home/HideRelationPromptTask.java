/*
 * Hides the relation prompt text of the receiver's activity; the receiver posts this task five
 * seconds after showing the prompt.
 */
package com.taldatec.yueta.home;

import android.view.View;

class HideRelationPromptTask implements Runnable {
	final HomeActionReceiver receiver;
	HideRelationPromptTask(HomeActionReceiver receiver) {
		this.receiver = receiver;
	}
	@Override
	public void run() {
		receiver.activity.relationPromptText.setVisibility(View.GONE);
	}
}
