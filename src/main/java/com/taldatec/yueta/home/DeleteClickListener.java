package com.taldatec.yueta.home;

import android.app.Dialog;
import android.view.View;

import com.taldatec.yueta.model.WishSummary;

class DeleteClickListener implements View.OnClickListener {

	final HomeActivity activity;
	final Dialog dialog;
	final WishSummary wishItem;
	
	
	
	DeleteClickListener(HomeActivity activity, Dialog dialog, WishSummary wishItem) {
			this.activity = activity;
			this.dialog = dialog;
			this.wishItem = wishItem;
	}
		/**
		 * Removes the wish from the activity list, rebinds the adapter, then drops it from
		 * the database by serial number. The status view reappears once no wishes remain.
		 */
		public void onClick(View v) {
			dialog.dismiss();			
			activity.removeWish(wishItem);
			activity.adapter.setTopItems(activity.unsentWishes);			
			activity.adapter.notifyDataSetChanged();			
			activity.databaseHelper.deleteWishSendByNumber(wishItem.serialNumber);
			if (activity.adapter.getCount() == 0) {
				activity.emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
