/*
 * Opens the profile of the user whose ItemViewHolder2 is the tapped view's tag, flagged as the
 * user's own when the id equals the logged-in uid. Views with no tag are ignored.
 */
package com.taldatec.yueta.adapter;

import android.view.View;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.home.HomeActivity;

class UserClickListener implements View.OnClickListener {



    UserClickListener(PeopleNearByAdapter peopleNearByAdapter) {
        owner = peopleNearByAdapter;
    }

	final PeopleNearByAdapter owner;
	@Override
	public void onClick(View v) {
	    ItemViewHolder2 holder = (ItemViewHolder2) v.getTag();
        if (holder != null ) {
            boolean  bSelf = (YuetaApp.getInstance().getLoginUid() == holder.userId);
            HomeActivity.openProfile(owner.activity, bSelf, holder.userId);
        }
	}
}
