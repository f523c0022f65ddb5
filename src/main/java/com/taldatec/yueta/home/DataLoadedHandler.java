package com.taldatec.yueta.home;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class DataLoadedHandler extends Handler {
	
	final HomeActivity activity;
	
	DataLoadedHandler(HomeActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		
		// Hides the status view, rebinds the wishes and shows the user info. Completeness is
		// computed with the flag false and with it true, and both values go to CompletionChecker.
		activity.statusView.setVisibility(View.GONE);
		activity.wishAdapter.load(activity.mUserPage.wishes, activity.wishes);
		activity.wishAdapter.notifyDataSetChanged();
		int degree = activity.mUserPage.computeCompleteness(false);
		int ccgDegree = activity.mUserPage.computeCompleteness(true);
		CompletionChecker checker = new CompletionChecker(activity, degree, ccgDegree);
		checker.start();
		activity.updateUserInfo(activity.mUserPage);
		super.handleMessage(msg);
		
	}

}
