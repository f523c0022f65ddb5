/*
 * Click handler for the resend dialog. It closes the dialog, sends the wish again and flags the
 * matching unsent entry as resending. It receives the raw list position from
 * WishItemClickListener.
 */
package com.taldatec.yueta.home;

import android.app.Dialog;
import android.view.View;

import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.util.Util;

class ResendClickListener implements View.OnClickListener {

		final HomeActivity activity;
		final WishSummary wishItem;
		final Dialog dialog;
		final int position;

		ResendClickListener(HomeActivity activity, Dialog dialog, WishSummary item, int position) {
			this.activity = activity;
			this.dialog = dialog;
			this.wishItem = item;
			this.position = position;
		}

		public void onClick(View v) {
			dialog.dismiss();
			activity.sendWish(wishItem);
			Util.logError("", "showReSendDialog position:" + position);
			// The slot read is position - 1, so position 3 maps to unsentWishes index 2; this
			// check keeps that index below the list size.
			if (position <= activity.unsentWishes.size()) {
				// mark the wish as being sent again
				((WishSummary) activity.unsentWishes.get(position - 1)).sendStatus = 2;
				activity.adapter.notifyDataSetChanged();
			}
		}
	}
