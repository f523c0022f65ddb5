/*
 * Timeout task for a label save. When it finishes with a sequence number, it treats the save as
 * failed.
 */
package com.taldatec.yueta.home;

import android.widget.Toast;

import com.taldatec.yueta.util.DelayedTask;

class LabelUpdateTask extends DelayedTask {
	
	final LabelUpdateRunnable owner;

	LabelUpdateTask(LabelUpdateRunnable owner) {
		super();
		this.owner = owner;
	}

	protected void handleSaveResult(Long seq) {
		// It closes the progress dialog, clears the saving flag so late replies are ignored, and
		// shows a failure toast.
		if (seq != null) {
			owner.activity.progressDialog.dismiss();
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
