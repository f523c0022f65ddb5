/*
 * Click listener for the up icon; it logs and toggles the activity's photo panel, the same call
 * the expanded broadcast makes.
 */
package com.taldatec.yueta.home;

import android.view.View;

import com.taldatec.yueta.util.Util;

class UpIconClickListener implements View.OnClickListener {
	final HomeActivity activity;
	
	UpIconClickListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Util.logError("", "\tup_icon onClick");
		activity.togglePhotoPanel();
	}
}
