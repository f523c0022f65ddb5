/*
 * Negative button handler for a dialog that only dismisses it. It keeps a reference to the
 * activity but does nothing else with it.
 */
package com.taldatec.yueta.home;

import android.content.DialogInterface;

/**
 * 取消dialog接口实现
 **/
class DialogDismissListener implements DialogInterface.OnClickListener {
	
	final HomeActivity activity;

	DialogDismissListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
	}

}
