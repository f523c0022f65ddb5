package com.taldatec.yueta.home;

import android.app.Dialog;
import android.view.View;

class ShareClickListener implements View.OnClickListener {

		final HomeActivity activity;
		final int left;
		final int top;
		final int right;
		final int bottom;
		final Dialog dialog;

		ShareClickListener(HomeActivity activity, int left, int top, int right, int bottom,
				Dialog dialog) {
			this.activity = activity;
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			this.dialog = dialog;
		}

		/**
		 * The bounds captured at construction go to photoCapture unchanged. The dialog is dismissed
		 * only after the capture starts.
		 */
		public void onClick(View v) {
			activity.photoCapture.startCaptureWithSize(activity, Integer.valueOf(0), left, top, right, bottom);
			dialog.dismiss();
		}
	}
