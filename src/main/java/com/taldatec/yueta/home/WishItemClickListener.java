/*
 * Opens a tapped wish, or offers to resend it if its sending failed. A wish that was sent is
 * copied field by field into a WishDetail and opened in WishDetailMyActivity. That screen is
 * started with request code 1004 only when the profile is the user's own. The raw list position
 * goes to the resend dialog.
 */
package com.taldatec.yueta.home;

import android.view.View;
import android.widget.AdapterView;

import com.taldatec.yueta.model.WishDetail;
import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.wishing.WishDetailMyActivity;

class WishItemClickListener implements AdapterView.OnItemClickListener {

		WishItemClickListener(HomeActivity activity) {
			this.activity = activity;
		}

		final HomeActivity activity;
		
		@Override
		public void onItemClick(AdapterView adapter, View view, int position, long id) {

			// Adapter indices run one behind the list position, so position 1 reads item 0.
			WishSummary item = (WishSummary) activity.adapter.getItem(position - 1);
			Util.logError("", "position:" + position);
			if (item != null) {
				Util.logError("", " wish:" + item.wishId);
				// send status 1 marks a wish whose sending failed
				if (item.sendStatus != 1)	{		
					WishDetail wish = new WishDetail();
					wish.imageUrl = item.imageUrl;
					wish.type = item.type;
					wish.wishId = item.wishId;
					wish.content = item.content;
					wish.time = item.time;
					// recordTime is copied only when positive, so the WishDetail default stays for
					// wishes without a recording.
					if (item.recordTime > 0) {
						wish.recordTime = item.recordTime;
					}
					
					wish.responseNum = item.responseNum;
					wish.commentNum = item.commentNum;
					wish.uid = activity.mUserId;
					if (activity.isMe) {
						WishDetailMyActivity.start(activity, !activity.isMe, wish, 1004);
					} else {
						WishDetailMyActivity.start(activity, !activity.isMe, wish);
					}
				
				} else if (item.sendStatus == 1) {
					activity.showWishResendDialog(item, position);
				}
			}
		}
}
