/*
 * Handles the get-blacks reply broadcast for BlackListActivity, switching between the list view
 * and the empty-state view and ending any running refresh or load.
 */
package com.taldatec.yueta.options;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taldatec.yueta.model.MsgValues;

class BlackListReceiver extends BroadcastReceiver {
	final BlackListActivity activity;

	BlackListReceiver(BlackListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(activity.blackListAction)) {
			MsgValues msg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			// With a payload, the list is shown and the reply is merged by showBlackList; without
			// one, a non-empty list only stops loading, while an empty list also hides the list
			// and remove button and shows the empty-state text.
			if (intent.hasExtra("com.taldatec.yueta.key.inc_pmsg")) {
				activity.listView.setVisibility(View.VISIBLE);
				activity.noBlackView.setVisibility(View.GONE);
				activity.removeButton.setVisibility(View.VISIBLE);
				if (activity.listView.isRefreshing()){
					activity.listView.onRefreshComplete();
				}
				
				activity.showBlackList(msg);
			} else if (activity.blackList.size() > 0) {
				activity.listView.onLoadComplete(false);
			} else {
				activity.listView.onLoadComplete(false);
				activity.listView.setVisibility(View.GONE);
				activity.noBlackView.setVisibility(View.VISIBLE);
				activity.removeButton.setVisibility(View.GONE);
			}
		}

	}

}
