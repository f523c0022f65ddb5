/*
 * Handler that shows a completeness percentage carried in Message.what on both the text and the
 * progress bar; for example, what 40 gives "40%" and progress 40.
 */
package com.taldatec.yueta.home;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
	final HomeActivity activity;
		ProgressHandler(HomeActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			activity.degreeOfCompletionText.setText(msg.what+"%");
			activity.completionProgressBar.setProgress(msg.what);
			super.handleMessage(msg);
		}
	}
