/*
 * Click handler that finishes the full-picture activity, so tapping the picture closes it.
 */
package com.taldatec.yueta.chat;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final ViewFullPictureActivity activity;

	CloseClickListener(ViewFullPictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
