/*
 * Opens the profile of the tapped visitor in the visitor list.
 */
package com.taldatec.yueta.home;

import android.view.View;
import android.widget.AdapterView;

import com.taldatec.yueta.model.Visitor;

class VisitorItemClickListener implements AdapterView.OnItemClickListener {

	final VisitorsActivity activity;

	VisitorItemClickListener(VisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are offset by one from the visitors list, so position 1 maps to the first
		// visitor.
		HomeActivity.openProfile(activity, false, ((Visitor) activity.visitors.get(position - 1)).uid);
	}
}
