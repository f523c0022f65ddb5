/*
 * Handler for which every message, whatever its what value, makes the activity call sendWish(2).
 */
package com.taldatec.yueta.wishing;

import android.os.Handler;
import android.os.Message;

class WishingHandler extends Handler {

	final WishingActivity activity;

	WishingHandler(WishingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.sendWish(2);
		super.handleMessage(msg);
	}
}
