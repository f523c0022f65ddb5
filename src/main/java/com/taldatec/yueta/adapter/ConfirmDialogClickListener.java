/*
 * Handles the confirm button of a delete dialog for one wish. It closes the dialog, removes the
 * wish from WishAdapter by wishId, refreshes the list, then deletes the stored copy from wishCache
 * by serialNumber.
 */
package com.taldatec.yueta.adapter;

import android.app.Dialog;
import android.view.View;

import com.taldatec.yueta.model.WishSummary;

class ConfirmDialogClickListener implements View.OnClickListener {
	final Dialog dialog;
	final WishSummary wish;
	final WishAdapter adapter;

	ConfirmDialogClickListener(WishAdapter wishAdapter, Dialog dialog, WishSummary wish) {
		this.adapter = wishAdapter;
		this.dialog = dialog;
		this.wish = wish;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		adapter.removeItem(wish.wishId);
		adapter.notifyDataSetChanged();
		adapter.wishCache.deleteWishSendByNumber(wish.serialNumber);
	}

}
