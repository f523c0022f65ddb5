/*
 * Removes all checked entries from the blacklist screen in one click. It collects the uid of each
 * entry in selectedBlacks and passes them, with the logged-in uid, to activity.removeBlacks. It
 * then drops those entries locally, clears the selection state and refreshes the adapter.
 */
package com.taldatec.yueta.options;

import android.view.View;
import android.view.View.OnClickListener;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.UserProfile;
import com.taldatec.yueta.util.Util;

import java.util.ArrayList;
import java.util.List;

class BlackListRemoveClickListener implements OnClickListener {
	final BlackListRemoveActivity activity;

	BlackListRemoveClickListener(BlackListRemoveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.selectedBlacks.size() > 0) {
			Util.logError("", "removeList"
					+ ((UserProfile) activity.selectedBlacks.get(0)).uid);
			ArrayList<Integer> removeList = new ArrayList<Integer>();
			for (int i = 0; i < activity.selectedBlacks.size(); i++) {
				// After the loop, currentItem points at the last selected entry. That is the entry
				// BlackListRemoveCallback removes from blackList on success.
				activity.currentItem = (UserProfile) activity.selectedBlacks.get(i);
				removeList.add(activity.currentItem.uid);
			}
			activity.removeBlacks(YuetaApp.getInstance().getLoginUid(),
					removeList);
			// The local list is pruned as soon as removeBlacks returns.
			activity.blackList.removeAll(activity.selectedBlacks);
			activity.selectedBlacks.clear();
			activity.listView.removeAllViewsInLayout();
			activity.selectedPositions.clear();
			activity.adapter.notifyDataSetChanged();
		} else {
			// With nothing selected, the click only logs.
			Util.logError("", "nullllll");
		}
	}
}
