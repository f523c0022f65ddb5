/*
 * Broadcast receiver for the reply to a profile save. On success it returns the user page, saves
 * it locally and closes the screen. On failure it shows a toast chosen by the server code.
 */
package com.taldatec.yueta.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.taldatec.yueta.model.MsgValues;

class ProfileSaveReceiver extends BroadcastReceiver {
	
	final UserEdActivity activity;

	ProfileSaveReceiver(UserEdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only replies that arrive while saving and match the registered action are handled. The
		// dialog is closed and the timeout task cancelled before the result is read.
		if (activity.saving && intent.getAction().equals(activity.actionName)) {
			activity.loadingDialog.dismiss();
			if (activity.saveTask != null) {
				activity.saveTask.cancel(true);
			}

			MsgValues inc = (MsgValues) intent
					.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			MsgValues msg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.msg");
			if (inc != null) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("mUserPage",
						activity.userPage);
				activity.setResult(Activity.RESULT_OK, resultIntent);

				Toast.makeText(activity, "资料已保存", Toast.LENGTH_LONG).show();
				// The local copy of the user page is written only after the server confirms the
				// save.
				UserEdActivity.saveUserPage(activity.userPage, activity);
				activity.finish();
			} else if (msg != null) {
				// A message without a code reads as -1 and gets the generic failure toast. Code
				// 210 gets the nickname toast instead.
				int code = msg.getInt("code", -1);
				if (code == 210) {
					Toast.makeText(activity, "此昵称已被占用，请换一个", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity, "未保存成功，请稍后再试", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
