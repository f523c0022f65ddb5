/*
 * Switches the cache-clearing progress dialog to its finished state. It hides the spinner, shows a
 * success icon and message, and schedules DismissDialogRunnable to close activity.progressDialog
 * 1200 ms later.
 */
package com.taldatec.yueta.options;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldatec.yueta.R;

class CacheClearedRunnable implements Runnable {
	final YueTaOptionsActivity activity;
	final ProgressBar progressBar;
	final ImageView iconView;
	final TextView messageView;

	CacheClearedRunnable(YueTaOptionsActivity activity,
			ProgressBar progressBar, ImageView iconView, TextView messageView) {
		this.activity = activity;
		this.progressBar = progressBar;
		this.iconView = iconView;
		this.messageView = messageView;
	}

	@Override
	public void run() {
		progressBar.setVisibility(View.GONE);

		iconView.setVisibility(View.VISIBLE);
		iconView.setImageResource(R.drawable.icon_success_white);
		messageView.setText("已成功清理缓存");
		// A no-argument Handler binds to the calling thread's looper, so run must execute on a
		// thread that has one, such as the UI thread.
		new Handler().postDelayed(new DismissDialogRunnable(this), 1200);
	}
}
