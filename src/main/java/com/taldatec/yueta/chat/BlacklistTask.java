/*
 * Background task for adding a user to the blacklist; on completion it may close the activity's
 * loading dialog and show an error toast.
 */
package com.taldatec.yueta.chat;

import android.widget.Toast;

import com.taldatec.yueta.util.DelayedTask;

class BlacklistTask extends DelayedTask {
	final ChatActivity activity;

	BlacklistTask(ChatActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * A non-null result dismisses the loading dialog and shows the failure toast. A null result
	 * skips both and goes straight to the base completion handling.
	 */
	protected void onBlacklistResult(Long result) {
		if (result != null) {
			activity.loadingDialog.dismiss();
			Toast.makeText(activity, "拉黑失败，请稍后再试", Toast.LENGTH_LONG).show();
		} 
		super.onPostExecute(result);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Narrows the untyped base callback result to Long.
		onBlacklistResult((Long)result);
	}
}
