/*
 * Avatar click handler that opens the profile of its row's contact, flagging whether that uid is
 * the logged-in user's own.
 */
package com.taldatec.yueta.contact;

import android.view.View;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.model.Message2;

class LatestContactClickListener implements View.OnClickListener {
	final Message2 contact;
	final LatestContactAdapter adapter;

	LatestContactClickListener(LatestContactAdapter adapter, Message2 contact) {
		this.adapter = adapter;
		this.contact = contact;
	}

	@Override
	public void onClick(View arg0) {
		boolean me = false;
		// Only the uid decides whether the profile is opened in own-profile mode.
		if (YuetaApp.getInstance().getLoginUid() == contact.getUid()) {
			me = true;
		}
		HomeActivity.openProfile(adapter.activity, me, contact.getUid());
	}
}
