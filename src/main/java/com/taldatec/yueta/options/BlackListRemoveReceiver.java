package com.taldatec.yueta.options;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UserProfile;

import java.util.ArrayList;

/**
 * Handles get_blacks replies broadcast on getBlacksAction for the remove screen: a refresh replaces
 * the rows and the selection, a further page is appended.
 */
class BlackListRemoveReceiver extends BroadcastReceiver {
	final BlackListRemoveActivity activity;

	BlackListRemoveReceiver(BlackListRemoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.listView.isRefreshing()) {
			activity.listView.onRefreshComplete();
		}
		MsgValues msg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
		ArrayList data = msg == null ? null : msg.getList("data");
		if (data == null) {
			activity.listView.onLoadComplete(false);
			return;
		}
		if (activity.isRefresh) {
			activity.blackList.clear();
			activity.selectedBlacks.clear();
			activity.selectedPositions.clear();
		}
		for (int i = 0; i < data.size(); ++i) {
			UserProfile profile = UserProfile.parse((MsgValues) data.get(i));
			if (!activity.blackList.contains(profile)) {
				activity.blackList.add(profile);
			}
		}
		activity.listView.onLoadComplete(activity.blackList.size() % 10 == 0);
		activity.adapter.notifyDataSetChanged();
	}
}
