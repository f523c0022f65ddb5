/*
 * Closes the QQ waiting dialog with a generic alert toast if it is still showing when the task
 * posts its result, then passes the result to DelayedTask's onPostExecute. The Object result is
 * cast to Long, so it must be a Long or null.
 */
package com.taldatec.yueta.user;

import android.widget.Toast;

import com.taldatec.yueta.R;
import com.taldatec.yueta.util.DelayedTask;

class QqLoginTask extends DelayedTask {
	final QqLoginListener listener;

	QqLoginTask(QqLoginListener listener) {
		this.listener = listener;
	}

	protected void showResultAndDismiss(Long result) {
		if (listener.activity3.progressDialog != null
				&& listener.activity3.progressDialog
						.isShowing()) {
			listener.activity3.progressDialog.dismiss();
			Toast.makeText(
					listener.activity3,
					listener.activity3.getResources().getString(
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
