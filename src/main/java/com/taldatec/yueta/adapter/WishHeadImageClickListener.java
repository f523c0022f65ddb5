/*
 * Avatar click handler for WishAdapter rows. It takes the NearByViewHolder from the view tag and
 * opens the profile of the wish's author using holder.wish.uid.
 */
package com.taldatec.yueta.adapter;

import android.view.View;

import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.util.Util;

class WishHeadImageClickListener implements View.OnClickListener {
	final WishAdapter adapter;

	WishHeadImageClickListener(WishAdapter wishAdapter) {
		this.adapter = wishAdapter;
	}

	@Override
	public void onClick(View v) {
		Util.logInfo("WishNearByAdapter", "mHeadImageClick");
		NearByViewHolder holder = (NearByViewHolder) v.getTag();
		// A view without a holder tag does nothing.
		if (holder != null) {
			HomeActivity.openProfile(adapter.activity, false, holder.wish.uid);
		}
	}
}
