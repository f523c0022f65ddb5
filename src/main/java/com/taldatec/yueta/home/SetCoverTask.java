/*
 * Delayed task for a cover save. When its result is non-null, it closes the loading dialog and
 * shows a long toast saying that setting the cover failed.
 */
package com.taldatec.yueta.home;

import android.widget.Toast;

import com.taldatec.yueta.util.DelayedTask;

class SetCoverTask extends DelayedTask {

	final HomeActivity activity;

	SetCoverTask(HomeActivity activity) {
		this.activity = activity;
	}

	protected void onCoverSaveResult(Long result) {
		if (result != null) {
			activity.loadingDialog.dismiss();
			Toast.makeText(activity, "设置封面失败，请稍后再试", Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPostExecute(Object result) {
		onCoverSaveResult((Long) result);
	}

}
