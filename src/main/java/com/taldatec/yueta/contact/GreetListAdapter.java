/*
 * Greeting list adapter that reuses LatestContactAdapter's rows. It replaces the summary line with
 * a greeting sentence and hides the unread counter.
 */
package com.taldatec.yueta.contact;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.yueta.R;
import com.taldatec.yueta.model.Gateway;
import com.taldatec.yueta.model.Message2;

class GreetListAdapter extends LatestContactAdapter {

	final GreetActivity activity2;
	GreetListAdapter(GreetActivity activity, Activity activity1) {
		super(activity1);
		this.activity2 = activity;
	}

	@Override
	protected String getSummary(Message2 contact) {
		String summary;
		// Contacts from the Wish gateway read as responding to your wish; every other gateway
		// reads as a greeting. The nick fills the %s.
		if (contact.getGateway() == Gateway.Wish) {
			summary = String.format("%s响应了你的心愿", contact.getNick());
		} else {
			summary = String.format("%s向你打了个招呼", contact.getNick());
		} 
		return summary;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View view = super.getView(position, convertView, parent);
		// The count view is hidden on every row, overriding the visibility the superclass set from
		// the unread-message count.
		View countView = view.findViewById(R.id.count);
		countView.setVisibility(View.GONE);
		return view;
	}
}
