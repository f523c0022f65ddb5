/*
 * Handles the visits reply broadcast. It cancels the pending load task so that task's failure path
 * does not run, turns each data item into a Visitor, and appends them to the list. If a refresh
 * was in progress, the list is emptied first.
 */
package com.taldatec.yueta.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.Visitor;

import java.util.ArrayList;

class VisitsReceiver extends BroadcastReceiver {

	final VisitorsActivity activity;

	VisitsReceiver(VisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("relation.get_visits")) {
			MsgValues msg = (MsgValues) intent.getSerializableExtra("com.taldatec.yueta.key.inc_pmsg");
			if (msg != null) {
				if (activity.task != null) {
					activity.task.cancel(true);
				}
				ArrayList<MsgValues> items = msg.getList("data");
				ArrayList<Visitor> templates = new ArrayList<Visitor>();
				for (MsgValues item : items) {
					Visitor template = new Visitor();
					template.fillFrom(item);
					templates.add(template);
				}
				if (activity.listView.isRefreshing()) {
					activity.listView.onRefreshComplete();
					activity.visitors.clear();
				}
				// A full page of 20 items means more may follow; 13 items, for example, reports no
				// more pages.
				activity.listView.onLoadComplete(templates.size() == 20);
				activity.visitors.addAll(templates);
				activity.adapter.notifyDataSetChanged();
			}
		}
	}
}
