/*
 * Row click handler for WishAdapter. It copies the row's WishSummary fields into a new WishDetail
 * and opens WishDetailMyActivity. If the wish's sendStatus is 1, it shows the resend dialog
 * instead.
 */
package com.taldatec.yueta.adapter;

import android.view.View;

import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.WishDetail;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.wishing.WishDetailMyActivity;

class WishItemClickListener implements View.OnClickListener {
	final WishAdapter adapter;

	WishItemClickListener(WishAdapter wishAdapter) {
		this.adapter = wishAdapter;
	}

	@Override
	public void onClick(View v) {
		NearByViewHolder holder = (NearByViewHolder) v.getTag();
		if (holder == null) {
			return;
		}
		Util.logInfo("WishNearByAdapter", "mClick");
		boolean other = true;
		// The wish is the user's own when its uid equals the logged-in uid, and then other is
		// false.
		if (holder.wish.uid == YuetaApp.getInstance().getLoginUid()) {
			other = false;
		}

		WishDetail w = new WishDetail();
		w.commentNum = holder.wish.commentNum;
		w.content = holder.wish.content;
		w.distance = holder.wish.distance;
		w.headImg = holder.wish.headImg;

		w.imageUrl = holder.wish.imageUrl;
		w.nick = holder.wish.nick;
		w.recordTime = holder.wish.recordTime;
		w.responseNum = holder.wish.responseNum;
		w.type = holder.wish.type;

		w.uid = holder.wish.uid;
		w.sex = holder.wish.sex;
		w.wishId = holder.wish.wishId;
		w.time = holder.wish.time;
		Util.logError("WishNearByAdapter", "wish_id:" + w.wishId);
		// Own wishes open with the extra argument 2; other users' wishes use the shorter start
		// overload.
		if (holder.wish.sendStatus != 1) {
			if (!other)
				WishDetailMyActivity.start(
						YueTaTabHome.currentActivity, other, w, 2);
			else
				WishDetailMyActivity.start(
						YueTaTabHome.currentActivity, other, w);
		} else {
			// Status 1 goes to showResendDialog with holder.index, which ResendDialogClickListener
			// later compares with 0.
			adapter.showResendDialog(holder.wish, holder.index);
		}

	}
}
