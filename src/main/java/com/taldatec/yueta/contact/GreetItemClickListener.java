/*
 * Tap handler for the greeting list that opens ChatActivity for the tapped contact, passing its
 * uid, the Message2 itself and its friend flag as extras.
 */
package com.taldatec.yueta.contact;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.taldatec.yueta.chat.ChatActivity;
import com.taldatec.yueta.model.Message2;

class GreetItemClickListener implements AdapterView.OnItemClickListener {
	
	final GreetActivity activity;
	
	GreetItemClickListener(GreetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long itemId) {
		int index = (int) itemId;
		// A negative id marks the empty placeholder row (getItemId returns -1), so tapping it does
		// nothing. Otherwise the id equals the position and indexes messages.
		if (itemId >= 0) {
			Message2 contact = this.activity.messages.get(index);
			Intent intent = new Intent(activity, ChatActivity.class);
			intent.putExtra("com.taldatec.yueta.key.to_uid", contact.getUid());
			intent.putExtra("com.taldatec.yueta.key.contact", contact);
			intent.putExtra("com.taldatec.yueta.key.is_friend", contact.isFriend());
			activity.startActivity(intent);
			
		}

	}

}
