/*
 * Merges freshly sent wishes into the home page model on a background thread. The constructor
 * takes the status-1 wishes the receiver read from the database. run() re-serialises the merged
 * wishes into extraInfo and swaps in the database list as unsentWishes only when that list is
 * non-empty.
 */
package com.taldatec.yueta.home;

import android.content.Intent;

import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;

/**
 * Runs on a background thread. It puts wishes from the intent ahead of the loaded ones, then
 * signals dataLoadedHandler with message 0.
 */
class SendWishWriteTask implements Runnable {
	final HomeActionReceiver receiver;
	final Intent intent;
	final ArrayList wishList;
	SendWishWriteTask(HomeActionReceiver receiver, Intent intent,
			ArrayList sendWishFList) {
		this.receiver = receiver;
		this.intent = intent;
		this.wishList = sendWishFList;
	}
	@Override
	public void run() {
		// Cleared first, so unsentWishes stays empty when the database list is empty.
		receiver.activity.unsentWishes.clear();
		ArrayList<WishSummary> sendWishCList = (ArrayList<WishSummary>)intent.getSerializableExtra("com.taldatec.yueta.key.sendwish.write.todb");
		YuetaDatabaseHelper.getInstance(receiver.activity);
		Util.logError("", "GET WRITE_SEND_WISH_TO_DB sendWishCList.size:"+(sendWishCList == null ? 0 : sendWishCList.size()));
		if (sendWishCList != null && sendWishCList.size() > 0) {
			Util.logError("", "sendWishCListString:"+WishSummary.listToString(sendWishCList));
			// The intent's list becomes the new wishes list, so sent wishes come first: sent [s1,
			// s2] and existing [w1] give [s1, s2, w1].
			sendWishCList.addAll(receiver.activity.mUserPage.wishes);
			receiver.activity.mUserPage.wishes = sendWishCList;
			receiver.activity.mUserPage.extraInfo = WishSummary.listToString(receiver.activity.mUserPage.wishes);
			Util.logError("", "mUserPage.homeWishListString:"+receiver.activity.mUserPage.extraInfo);
		}
		Util.logError("", "GET WRITE_SEND_WISH_TO_DB sendWishFList.size:"+(wishList == null ? 0 : wishList.size()));
		if (wishList != null && wishList.size() > 0) {
			receiver.activity.unsentWishes = wishList;
		}
		// Message 0 is sent in every case, even when neither list changed.
		receiver.activity.dataLoadedHandler.sendEmptyMessage(0);
	}

}
