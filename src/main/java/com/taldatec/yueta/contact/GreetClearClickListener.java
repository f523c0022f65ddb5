/*
 * Dialog handler that deletes the chat and contact records of every greeting in the activity's
 * list. It then empties the list and refreshes the adapter.
 */
package com.taldatec.yueta.contact;

import android.content.DialogInterface;

import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.Message2;

class GreetClearClickListener implements DialogInterface.OnClickListener {

	final GreetActivity activity;
	
	GreetClearClickListener(GreetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		for (Message2 contact : activity.messages) {
			YuetaDatabaseHelper.getInstance(this.activity).deleteChatAndContact(contact.getUid());
		}
		activity.messages.clear();
		// setItems copies the now-empty list, so the adapter shows its single empty placeholder
		// row.
		activity.adapter.setItems(activity.messages);
		activity.adapter.notifyDataSetChanged();
	}

}
