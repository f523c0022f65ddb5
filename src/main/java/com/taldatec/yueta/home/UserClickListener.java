/*
 * Click handler bound to one visitor. Any click opens that visitor's profile through
 * HomeActivity.openProfile, with false as the second argument.
 */
package com.taldatec.yueta.home;

import android.view.View;

import com.taldatec.yueta.model.Visitor;

class UserClickListener implements View.OnClickListener {

	final HomeActivity activity;
	final Visitor visitor;

	UserClickListener(HomeActivity activity, Visitor visitor) {
		this.activity = activity;
		this.visitor = visitor;
	}

	@Override
	public void onClick(View v) {
		HomeActivity.openProfile(activity, false, visitor.uid);
	}
}
