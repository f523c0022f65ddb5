/*
 * Row click handler for WishResponsePeopleAdapter. It reads the ResponseViewHolder from the
 * clicked view's tag and opens that person's profile through HomeActivity, converting the stored
 * string uid with Util.toInt.
 */
package com.taldatec.yueta.adapter;

import android.view.View;

import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.util.Util;

class ResponsePeopleHeadClickListener implements View.OnClickListener {
	final WishResponsePeopleAdapter adapter;

	ResponsePeopleHeadClickListener(WishResponsePeopleAdapter wishResponsePeopleAdapter) {
		this.adapter = wishResponsePeopleAdapter;
	}

	@Override
	public void onClick(View v) {
		ResponseViewHolder holder = (ResponseViewHolder) v.getTag();
		// A view without a holder tag does nothing.
		if (holder != null) {
			Util.logInfo("WishResponsePeopleAdapter",
					"holder.uid:" + holder.uid);
			HomeActivity.openProfile(adapter.activity, false,
					Util.toInt(holder.uid));
		}
	}
}
