/*
 * Confirm-dialog callback for deleting one contact. OK removes that contact's chat and contact
 * records by uid, reloads the activity's list and dismisses the dialog. Cancel only dismisses the
 * dialog.
 */
package com.taldatec.yueta.contact;

import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.dialog.ConfirmCallback;
import com.taldatec.yueta.model.Message2;

class ContactDeleteCallback implements ConfirmCallback {
	
	final ContactLongClickListener owner;
	final int position;
	
	ContactDeleteCallback(ContactLongClickListener owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onCancel(Object arg0) {
		if (this.owner.dialog != null) {
			this.owner.dialog.dismiss();
		}
	}

	@Override
	public void onOK(Object arg0) {
		// position is the item id captured when the dialog was opened, and it is used directly as
		// an index into contacts.
		Message2 contact = owner.contactActivity.contacts.get(position);
		int uid = contact.getUid();
		YuetaDatabaseHelper.getInstance(this.owner.contactActivity).deleteChatAndContact(uid);
		// The list is reloaded from storage after the delete so that the removed contact
		// disappears.
		this.owner.contactActivity.reloadData();
		if (owner.dialog != null) {
			owner.dialog.dismiss();
		}
	}

}
