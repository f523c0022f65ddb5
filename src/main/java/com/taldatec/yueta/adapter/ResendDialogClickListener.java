/*
 * Handles the confirm button of a resend dialog. It closes the dialog and asks WishAdapter to send
 * the wish again. For the row at position 0 it also sets pendingItem to status 2 and refreshes the
 * list.
 */
package com.taldatec.yueta.adapter;

import android.app.Dialog;
import android.view.View;

import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.util.Util;

class ResendDialogClickListener implements View.OnClickListener {
	final Dialog dialog;
	final WishSummary wish;
	final int position;
	final WishAdapter adapter;

	ResendDialogClickListener(WishAdapter wishAdapter, Dialog dialog,
			WishSummary wish, int position) {
		this.adapter = wishAdapter;
		this.dialog = dialog;
		this.wish = wish;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		this.adapter.reSendWish(wish);
		Util.logError("", "showReSendDialog position:" + position);
		// Only position 0 touches pendingItem; other rows are resent without any change to the
		// list.
		if (position == 0) {
			adapter.pendingItem.sendStatus = 2;
			adapter.notifyDataSetChanged();
		}

	}
}
