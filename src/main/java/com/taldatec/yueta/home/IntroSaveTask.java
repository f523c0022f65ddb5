/*
 * When the task finishes with a non-null message number, it closes the progress dialog, clears the
 * activity's saving flag and shows a save-failed toast.
 */
package com.taldatec.yueta.home;

import android.widget.Toast;

import com.taldatec.yueta.util.DelayedTask;

class IntroSaveTask extends DelayedTask {
	
	final IntroUploader uploader;

	IntroSaveTask(IntroUploader uploader) {
		this.uploader = uploader;
	}

	@Override
	protected void onPostExecute(Object msgNumber) {
		if(msgNumber != null) {
			uploader.activity.progressDialog.dismiss();
			uploader.activity.saving = false;
			Toast.makeText(uploader.activity, "未保存成功，请稍后再试", Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(msgNumber);
	}
}
