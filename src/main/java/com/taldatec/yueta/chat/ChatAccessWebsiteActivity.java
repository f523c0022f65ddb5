/*
 * Shows a web page in a WebView with back, forward, refresh and stop controls. The address comes
 * from the launching intent's "website" extra. ChatWebChromeClient and ChatWebViewClient write
 * into this activity's package-private fields to hide the loading view, set the title and enable
 * the back button. The forward and back buttons stay dimmed and unclickable while there is no
 * history in that direction.
 */
package com.taldatec.yueta.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;

public class ChatAccessWebsiteActivity extends BaseActivity implements
		View.OnClickListener {
	String websiteUrl;
	WebView webView;
	ImageButton nextButton, prevButton;
	ImageView backButton;
	TextView titleView;
	View loadingContainer;

	/**
	 * Stops the load and closes the screen only when the WebView exists; otherwise the click does
	 * nothing.
	 */
	public void onBtnStopClick(View view) {
		if (webView != null) {
			webView.stopLoading();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_access_website);
		nextButton = (ImageButton) findViewById(R.id.nextpage);
		prevButton = (ImageButton) findViewById(R.id.prepage);
		backButton = (ImageView) findViewById(R.id.btnBack);
		loadingContainer = findViewById(R.id.loading_container);
		backButton.setOnClickListener(this);
		// Both history buttons start disabled and dimmed to alpha 25 of 255; alpha 100 marks a
		// button as usable.
		nextButton.setClickable(false);
		prevButton.setClickable(false);
		nextButton.getDrawable().setAlpha(25);
		prevButton.getDrawable().setAlpha(25);
		titleView = (TextView) findViewById(R.id.webtitle);
		Intent intent = getIntent();
		if (intent != null) {
			websiteUrl = intent.getExtras().getString("website");
		}
		webView = (WebView) findViewById(R.id.webView);
		// A null or empty address leaves the WebView blank.
		if (websiteUrl != null && !websiteUrl.equals("")) {
			webView.loadUrl(websiteUrl);
		}
		webView.setWebChromeClient(new ChatWebChromeClient(this));
		webView.setWebViewClient(new ChatWebViewClient(this));

	}

	public void onNextPage(View view) {
		webView.goForward();
		prevButton.setClickable(true);
		prevButton.getDrawable().setAlpha(100);
		// After a step forward the back button is always usable, and the forward button stays on
		// only while more forward history remains.
		if (!webView.canGoForward()) {
			nextButton.setClickable(false);
			nextButton.getDrawable().setAlpha(25);
		}
	}

	public void onPrepage(View view) {
		webView.goBack();
		nextButton.setClickable(true);
		nextButton.getDrawable().setAlpha(100);
		if (!webView.canGoBack()) {
			prevButton.setClickable(false);
			prevButton.getDrawable().setAlpha(25);
		}
	}

	public void onRefresh(View view) {
		webView.reload();
	}
}
