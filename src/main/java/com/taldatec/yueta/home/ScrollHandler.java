/*
 * Handler that scrolls blankSpace vertically to the offset carried in each message's what field.
 */
package com.taldatec.yueta.home;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
	final HomeActivity activity;
	
	ScrollHandler(HomeActivity parent) {
		this.activity = parent;
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		// msg.what is used as an absolute y offset, not a message code; x stays 0.
		activity.blankSpace.scrollTo(0, msg.what);
	}
	
}
