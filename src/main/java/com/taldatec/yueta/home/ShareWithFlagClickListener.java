package com.taldatec.yueta.home;

import android.app.Dialog;
import android.view.View;

class ShareWithFlagClickListener implements View.OnClickListener {

		final HomeActivity activity;
		final int left;
		final int top;
		final int right;
		final int bottom;
		final Dialog dialog;

		ShareWithFlagClickListener(HomeActivity activity, int left, int top, int right, int bottom,
				Dialog dialog) {
			this.activity = activity;
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			this.dialog = dialog;
		}
		/**
		 * Same as ShareClickListener but goes through photoPicker with an extra false
		 * argument. The dialog closes after the pick starts.
		 */
		public void onClick(View v) {
			activity.photoPicker.startPickWithPosition(activity, Integer.valueOf(0), false, left, top, right, bottom);
			dialog.dismiss();
		}
	}
