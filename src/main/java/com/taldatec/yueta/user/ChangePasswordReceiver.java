/*
 * Handles broadcasts for the password-change request of UserChangePasswordActivity by reading two
 * reply messages from the intent extras. On success it stores the hashed new password in the
 * activity's preferences and closes the activity. Code 223 in the received message only shows an
 * error toast.
 */
package com.taldatec.yueta.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageQueueService;

class ChangePasswordReceiver extends BroadcastReceiver {
	
	final UserChangePasswordActivity activity;

	ChangePasswordReceiver(
			UserChangePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent){
		if(intent.getAction().equals(activity.actionName)){
			MsgValues pusdMsg = (MsgValues)intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			MsgValues recMsg = (MsgValues)intent.getSerializableExtra("com.taldatec.yueta.key.msg");
			// The pushed message is checked first, so its success code wins even if the received
			// message carries 223. No toast appears when both are null or carry other codes.
			if(pusdMsg != null && pusdMsg.getIntegerValue("code").intValue() == 1){
				Toast.makeText(activity, "密码修改成功", Toast.LENGTH_SHORT).show();
				// commit() writes synchronously before finish(), so the stored hash is in place by
				// the time the screen closes.
				SharedPreferences.Editor editor = activity.getAppPreferences().edit();
				editor.putString("com.molifang.yueta.key.password",
						MessageQueueService.md5Hex(activity.newPassword));
				editor.commit();
				activity.finish();
			} else if(recMsg != null && recMsg.getIntegerValue("code").intValue() == 223){
				Toast.makeText(activity, "旧密码输入有误", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
