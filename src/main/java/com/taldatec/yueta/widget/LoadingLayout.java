/*
 * Builds a centered row holding a small spinner, hidden at first, and a black label that starts
 * with the pull text. startRefreshing switches the label to the refreshing text and shows the
 * spinner. setPullLabel changes the visible label at once, while setRefreshingLabel only takes
 * effect at the next startRefreshing.
 */
package com.taldatec.yueta.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading view of PullToRefreshBase: a label (pull / release / refreshing) and a spinner shown
 * while refreshing. Mode 1 sits above the list, 2 below it.
 */
public class LoadingLayout extends LinearLayout {
	String pullLabel;
	String refreshingLabel;
	TextView labelText;
	ProgressBar progressBar;

	public LoadingLayout(Context context, int mode, String releaseLabel, String pullLabel,
			String refreshingLabel) {
		super(context);
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;
		setGravity(Gravity.CENTER);
		// Padding of 10 dp converted to pixels; at density 2.0 this is 20 px on every side.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		addView(progressBar);
		labelText = new TextView(context);
		labelText.setTextColor(0xFF000000);
		labelText.setText(pullLabel);
		addView(labelText);
	}

	public void setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
		labelText.setText(pullLabel);
	}

	public void setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
	}

	public void startRefreshing() {
		labelText.setText(refreshingLabel);
		progressBar.setVisibility(View.VISIBLE);
	}
}
