/*
 * Delayed task that shows a long network-error toast when its result is non-null, leaving any
 * loading dialog untouched.
 */
package com.taldatec.yueta.home;

import android.widget.Toast;

import com.taldatec.yueta.util.DelayedTask;

class NetworkErrorTask extends DelayedTask {

	final HomeActivity activity;

	NetworkErrorTask(HomeActivity activity) {
		this.activity = activity;
	}

	protected void onNetworkResult(Long result) {
		if (result != null) {
			Toast.makeText(activity, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPostExecute(Object result) {
		onNetworkResult((Long) result);
	}

}
