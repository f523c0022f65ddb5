/*
 * Dialog button handler that only dismisses the dialog it was clicked in; the stored activity is
 * not read.
 */
package com.taldatec.yueta.home;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
			
		final HomeActivity activity;	
		
		DismissDialogClickListener(HomeActivity activity) {
			this.activity = activity;
		}
	
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
}
