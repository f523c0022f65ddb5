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
		// computed with the flag false and with it true, and both values go to CompletionAnimationThread.
		activity.emptyView.setVisibility(View.GONE);
		activity.adapter.setItems(activity.mUserPage.wishes, activity.unsentWishes);
		activity.adapter.notifyDataSetChanged();
		int degree = activity.mUserPage.computeCompleteness(false);
		int ccgDegree = activity.mUserPage.computeCompleteness(true);
		CompletionAnimationThread checker = new CompletionAnimationThread(activity, degree, ccgDegree);
		checker.start();
		activity.updateUserInfo(activity.mUserPage);
		super.handleMessage(msg);
		
	}

}
