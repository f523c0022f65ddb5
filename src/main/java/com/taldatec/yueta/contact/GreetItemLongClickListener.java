/*
 * Long-press handler for greetings that shows a one-entry menu; its only entry deletes the pressed
 * contact through GreetDeleteClickListener.
 */
package com.taldatec.yueta.contact;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class GreetItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final GreetActivity activity;

	GreetItemLongClickListener(GreetActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long itemId) {
		boolean handled = true;
		int index = (int) itemId;
		// The empty placeholder row has id -1, so it gets no menu, and false is returned so the
		// press is not consumed.
		if (itemId >= 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setItems(new String[] { "删除" },
					new GreetDeleteClickListener(this, index));
			builder.show();
		} else {
			handled = false;
		}
		return handled;
	}

}
