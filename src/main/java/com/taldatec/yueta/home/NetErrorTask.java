/*
 * Timeout task for a network request. It stops the activity's loading state when a sequence number
 * is present.
 */
package com.taldatec.yueta.home;

import android.widget.Toast;

import com.taldatec.yueta.util.DelayedTask;

class NetErrorTask extends DelayedTask {

	final HomeActivity activity;

	NetErrorTask(HomeActivity activity) {
		super();
		this.activity = activity;
	}

	protected void handleNetError(Long seq) {
		if (seq != null) {
			activity.stopLoading();
		}
		// The network warning toast appears whether or not the sequence number is null.
		Toast.makeText(activity, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();
		super.onPostExecute(seq);
	}

	@Override
	protected void onPostExecute(Object seq) {
		handleNetError((Long) seq);
	}

}
