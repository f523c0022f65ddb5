/*
 * Broadcast receiver for the reply to a signature save. It acts only while saving and for the
 * matching action. It closes the progress dialog and cancels the timeout task before reading the
 * result.
 */
package com.taldatec.yueta.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.taldatec.yueta.model.MsgValues;

class SynopsisSaveReceiver extends BroadcastReceiver {

	final UserSynopsisActivity activity;

	SynopsisSaveReceiver(UserSynopsisActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.saving && intent.getAction().equals(activity.action)) {
			activity.progressDialog.dismiss();

			MsgValues inc = (MsgValues) intent
					.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			Exception e = (Exception) intent
					.getSerializableExtra("com.taldatec.yueta.error");

			if (activity.saveTask != null) {
				activity.saveTask.cancel(true);
			}

			if (inc != null) {
				// In voice mode the saved intro content is read from the reply's data field
				// intro_c. The reply therefore needs a data map.
				if (activity.voiceMode) {
					MsgValues data = inc.getMap("data");
					activity.userPage.introContent = data.getText("intro_c");
				}
				// On success it clears the sending flag and returns the updated user page before
				// finishing. An error extra only shows a failure toast.
				activity.sending = false;

				Intent resultIntent = new Intent();
				resultIntent.putExtra("mUserPage",
						activity.userPage);
				activity.setResult(Activity.RESULT_OK, resultIntent);
				
				Toast.makeText(activity, "个性签名已保存", Toast.LENGTH_LONG).show();

				activity.finish();
			} else if (e != null) {
				Toast.makeText(activity, "未保存成功，请稍后再试", Toast.LENGTH_LONG).show();
			}
		}
	}

}
