/*
 * Feeds WebView progress and title events into the views of ChatAccessWebsiteActivity.
 */
package com.taldatec.yueta.chat;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.taldatec.yueta.util.Util;

class ChatWebChromeClient extends WebChromeClient {
	final ChatAccessWebsiteActivity activity;

	ChatWebChromeClient(ChatAccessWebsiteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Only completion matters: at 100 percent the loading view is removed, and lower values
		// change nothing.
		if (newProgress == 100) {
			Util.logInfo("ChatAccessWebsiteActivity", "Loading..." + newProgress);
			activity.loadingContainer.setVisibility(View.GONE);
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// The page title replaces the header text each time a page reports one.
		activity.titleView.setText(title);
		super.onReceivedTitle(view, title);
	}
}
