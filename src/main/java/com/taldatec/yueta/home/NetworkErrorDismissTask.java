/*
 * Delayed task that, when its result is non-null, closes the activity's loading dialog and shows a
 * long network-error toast before passing the result on.
 */
package com.taldatec.yueta.home;

import android.widget.Toast;

import com.taldatec.yueta.util.DelayedTask;

class NetworkErrorDismissTask extends DelayedTask {

	final HomeActivity activity;

	NetworkErrorDismissTask(HomeActivity activity) {
		this.activity = activity;
	}

	protected void onDismissNetworkResult(Long result) {
		if (result != null) {
			activity.loadingDialog.dismiss();
			Toast.makeText(activity, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The untyped result is cast to Long, so a result of any other type fails here.
		onDismissNetworkResult((Long) result);
	}

}
