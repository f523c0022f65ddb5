/*
 * Timeout task for a profile save. It reports the save as failed when it finishes with a sequence
 * number.
 */
package com.taldatec.yueta.home;

import android.widget.Toast;

import com.taldatec.yueta.util.DelayedTask;

class ProfileUpdateTask extends DelayedTask {
	
	final ProfileUpdateRunnable owner;

	ProfileUpdateTask(ProfileUpdateRunnable owner) {
		super();
		this.owner = owner;
	}

	/**
	 *  处理检查资料保存结果的方法
	 *  @param seq 送信序号
	 *  */
	protected void handleSaveResult(Long seq) {
		// Clearing the saving flag makes ProfileSaveReceiver ignore any reply that arrives later.
		if (seq != null) {
			owner.activity.loadingDialog.dismiss();
			owner.activity.saving = false;
			
			Toast.makeText(owner.activity, "未保存成功，请稍后再试", Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(seq);
	}

	@Override
	protected void onPostExecute(Object seq) {
		handleSaveResult((Long) seq);
	}

}
