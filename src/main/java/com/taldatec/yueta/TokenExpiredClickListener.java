/*
 * Positive-button handler for the token-expired alert from TokenExpiredTask: through the parent's
 * app it broadcasts the exit action and starts UserLoginActivity in a new task.
 */
package com.taldatec.yueta;

import android.content.DialogInterface;
import android.content.Intent;

import com.taldatec.yueta.user.UserLoginActivity;

class TokenExpiredClickListener implements DialogInterface.OnClickListener {
	final TokenExpiredTask parent;
	
	TokenExpiredClickListener(TokenExpiredTask parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        parent.app.sendBroadcast(new Intent("com.taldatec.yueta.action.exit"));
        Intent intent = new Intent(parent.app, UserLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
        parent.app.startActivity(intent);
	}
}
