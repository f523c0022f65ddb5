/*
 * Button handler for the alert built in YuetaApp.checkSingleLogin: it broadcasts the exit action,
 * then starts UserLoginActivity from the application context.
 */
package com.taldatec.yueta;

import android.content.DialogInterface;
import android.content.Intent;

import com.taldatec.yueta.user.UserLoginActivity;

class LoginRedirectClickListener implements DialogInterface.OnClickListener {
	final YuetaApp app;
	
	LoginRedirectClickListener(YuetaApp app) {
		this.app = app;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        app.sendBroadcast(new Intent("com.taldatec.yueta.action.exit"));
        Intent intent = new Intent(app, UserLoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity context
        // such as the Application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
        app.startActivity(intent);
	}

}
