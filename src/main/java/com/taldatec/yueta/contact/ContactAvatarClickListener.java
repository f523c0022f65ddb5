/*
 * Opens the profile of the user whose row was tapped, using the uid in the ContactViewHolder tag.
 * The profile opens as one's own when that uid matches the logged-in uid.
 */
package com.taldatec.yueta.contact;

import android.view.View;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.home.HomeActivity;

class ContactAvatarClickListener implements View.OnClickListener {
    final OtherContactAdapter adapter;

    ContactAvatarClickListener(OtherContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();
        // Views without a holder tag are ignored.
        if (null != holder) {
            boolean isMe = YuetaApp.getInstance().getLoginUid() == holder.uid;
            HomeActivity.openProfile(adapter.context, isMe, holder.uid);
        }
    }
}
