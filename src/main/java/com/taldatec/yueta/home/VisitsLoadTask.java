/*
 * Failure path for loading visitors. With a non-null message number, it shows a network toast. If
 * a pull-to-refresh was running, it ends the refresh and empties the list. It then ends the
 * load-more state, reporting no more pages.
 */
package com.taldatec.yueta.home;

import android.widget.Toast;

import com.taldatec.yueta.util.DelayedTask;

class VisitsLoadTask extends DelayedTask {

	final VisitorsActivity activity;
	
	VisitsLoadTask(VisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPostExecute(Object msgNumber) {
		if (msgNumber != null) {
			Toast.makeText(activity, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();
			if (activity.listView.isRefreshing()) {
				activity.listView.onRefreshComplete();
				activity.visitors.clear();
				activity.adapter.notifyDataSetChanged();
			}
			activity.listView.onLoadComplete(false);
		}
		super.onPostExecute(msgNumber);
	}
}
