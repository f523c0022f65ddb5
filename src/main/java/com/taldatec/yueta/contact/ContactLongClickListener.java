/*
 * Long-press handler for the contact list. It opens a delete-confirmation dialog for the pressed
 * item and keeps the dialog, so ContactDeleteCallback can dismiss it.
 */
package com.taldatec.yueta.contact;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.taldatec.yueta.dialog.DialogHelper;

class ContactLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final ContactActivity contactActivity;
	/**
	 * Set on each long press; ContactDeleteCallback reads it and null-checks it before dismissing.
	 */
	Dialog dialog;
	
	ContactLongClickListener(ContactActivity contactActivity) {
		this.contactActivity = contactActivity;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long itemId) {
		boolean handled = true;
		int index = (int) itemId;
		// An id below zero opens no dialog (LatestContactAdapter uses -1 for its empty placeholder
		// row), and returning false leaves the press unconsumed.
		if (itemId >= 0) {
			dialog = DialogHelper.showDeleteDialog(this.contactActivity, null, new ContactDeleteCallback(this, index));
			dialog.show();
		} else {
			handled = false;
		}
		return handled;
	}
	
}
