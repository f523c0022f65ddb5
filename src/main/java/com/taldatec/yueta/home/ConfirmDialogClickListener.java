/*
 * Dialog button handler that adds the activity's current user, mUserId, to the blacklist when the
 * button is pressed.
 */
package com.taldatec.yueta.home;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
	
	final HomeActivity activity;
	
	ConfirmDialogClickListener(HomeActivity activity) {
		this.activity = activity;
	}
			
			public void onClick(DialogInterface dialog, int which) {
	    		activity.addToBlacklist(activity.mUserId);
	    	
			}
		}
