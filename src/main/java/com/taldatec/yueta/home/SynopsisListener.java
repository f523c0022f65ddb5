/*
 * Recording callback for the signature screen that sets the activity's recognized flag when a
 * recording finishes. Recording start is ignored.
 */
package com.taldatec.yueta.home;

import com.taldatec.yueta.widget.RecordCallback;

class SynopsisListener implements RecordCallback {
	
	final UserSynopsisActivity activity;

	SynopsisListener(UserSynopsisActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRecordStart() {
		
	}

	@Override
	public void onRecordFinish() {
		activity.recognized = true;
	}

}
