/*
 * Keeps link navigation inside the WebView of ChatAccessWebsiteActivity and logs when a page
 * finishes.
 */
package com.taldatec.yueta.chat;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldatec.yueta.util.Util;

class ChatWebViewClient extends WebViewClient {
	final ChatAccessWebsiteActivity activity;

	ChatWebViewClient(ChatAccessWebsiteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Util.logInfo("ChatAccessWebsiteActivity", "load complete");
		super.onPageFinished(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Links load in this WebView and enable the back button; returning true, even for a null
		// URL, keeps other apps from handling them.
		if (url != null) {
			view.loadUrl(url);
			activity.prevButton.setClickable(true);
			activity.prevButton.getDrawable().setAlpha(100);
		}
		return true;
	}
}
