/*
 * Broadcast receiver for the reply to a label save. It acts only while the activity is saving and
 * the intent action matches the one registered for this save.
 */
package com.taldatec.yueta.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.taldatec.yueta.model.MsgValues;

class LabelSaveReceiver extends BroadcastReceiver {
	
	final UserEdLabelActivity activity;

	LabelSaveReceiver(UserEdLabelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Matching the action and checking the saving flag keep replies from other requests from
		// being handled.
		if (activity.saving && intent.getAction().equals(activity.action)) {
			activity.progressDialog.dismiss();
			if (activity.saveTask != null) {
				// The reply arrived, so the timeout task is cancelled and will not also report a
				// failure.
				activity.saveTask.cancel(true);
			}

			MsgValues inc = (MsgValues) intent
					.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			Exception e = (Exception) intent
					.getSerializableExtra("com.taldatec.yueta.error");
			// A reply message means success, so the updated user page is returned as the activity
			// result and the screen closes. An error extra only shows a failure toast and leaves
			// the screen open.
			if (inc != null) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("mUserPage",
						activity.userPage);
				activity.setResult(Activity.RESULT_OK, resultIntent);

				Toast.makeText(activity, "标签已保存", Toast.LENGTH_LONG).show();

				activity.finish();
			} else if (e != null) {
				Toast.makeText(activity, "未保存成功，请稍后再试", Toast.LENGTH_LONG).show();
			}
		}
	}

}
