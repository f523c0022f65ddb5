/*
 * Closes the Sina waiting dialog with a generic alert toast if it is still showing when the task
 * posts its result, then passes the result to DelayedTask's onPostExecute. The Object result is
 * cast to Long, so any other type throws ClassCastException.
 */
package com.taldatec.yueta.user;

import android.widget.Toast;

import com.taldatec.yueta.R;
import com.taldatec.yueta.util.DelayedTask;

class SinaLoginTask extends DelayedTask {
	final SinaAuthListener sinaListener;

	SinaLoginTask(SinaAuthListener sinaListener) {
		this.sinaListener = sinaListener;
	}

	protected void showResultAndDismiss(Long result) {
		if (sinaListener.activity.progressDialog != null
				&& sinaListener.activity.progressDialog
						.isShowing()) {
			sinaListener.activity.progressDialog.dismiss();
			Toast.makeText(
					sinaListener.activity,
					sinaListener.activity.getResources().getString(
							R.string.alert_message),
					Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResultAndDismiss((Long)result);
	}
}
