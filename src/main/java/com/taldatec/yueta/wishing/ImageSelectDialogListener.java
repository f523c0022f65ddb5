/*
 * On any button, dismisses the dialog and then asks the activity's shareHelper to log in. It
 * passes a ShareCallback holding this listener and the icon view it was built with.
 */
package com.taldatec.yueta.wishing;

import android.content.DialogInterface;
import android.widget.ImageView;

class ImageSelectDialogListener implements DialogInterface.OnClickListener {

	final WishingActivity activity;
	final ImageView iconView;

	ImageSelectDialogListener(WishingActivity activity, ImageView iconView) {
		this.activity = activity;
		this.iconView = iconView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ShareCallback callback = new ShareCallback(this);
		activity.shareHelper.login(callback);
	}

}
