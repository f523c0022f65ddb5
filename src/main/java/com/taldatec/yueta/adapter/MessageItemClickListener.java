/*
 * Handles a tap on a system message row. It reads the ItemHolder stored as the row's tag and
 * ignores rows without one or without a bound message.
 */
package com.taldatec.yueta.adapter;

import android.view.View;

import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.model.WishDetail;
import com.taldatec.yueta.wishing.WishDetailMyActivity;

class MessageItemClickListener implements View.OnClickListener {

    final SystemMessageAdapter adapter;

    MessageItemClickListener(SystemMessageAdapter messageAdapter) {
        adapter = messageAdapter;
    }


	@Override
	public void onClick(View v) {
		 ItemHolder holder = (ItemHolder)v.getTag();
	        if (holder == null || holder.item == null) {
	            return;
	        }
	        // A null or empty field 6 opens the sender's profile, flagged as the user's own when
	        // the uid equals the logged-in uid. Otherwise a WishDetail is filled from the message
	        // and opened.
	        if (holder.item.getValue(6) == null || holder.item.getValue(6).equals("")) {	        	
	            boolean  bSelf = (holder.item.getUid() == YuetaApp.getInstance().getLoginUid());
	            HomeActivity.openProfile(adapter.context, bSelf, holder.item.getUid());
	        } else {
	            WishDetail wish = new WishDetail();
	            wish.readFrom(holder.item);
	            WishDetailMyActivity.start(adapter.context, false, wish);
	        }
	}

}
