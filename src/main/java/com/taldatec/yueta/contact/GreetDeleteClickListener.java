/*
 * Handles the single delete entry of a greeting's long-press menu. It deletes that contact's
 * stored chat and contact records, removes the contact from the activity's list and pushes the
 * list back into the adapter.
 */
package com.taldatec.yueta.contact;

import android.content.DialogInterface;

import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.Message2;

class GreetDeleteClickListener implements DialogInterface.OnClickListener {

	final GreetItemLongClickListener owner;
	final int position;

	GreetDeleteClickListener(GreetItemLongClickListener owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Message2 contact = owner.activity.messages.get(position);
		int uid = contact.getUid();
		YuetaDatabaseHelper.getInstance(this.owner.activity)
				.deleteChatAndContact(uid);
		// The remove uses the int index; because setItems only copies the list,
		// notifyDataSetChanged is still needed to redraw.
		this.owner.activity.messages.remove(position);
		this.owner.activity.adapter.setItems(this.owner.activity.messages);
		this.owner.activity.adapter.notifyDataSetChanged();
	}

}
