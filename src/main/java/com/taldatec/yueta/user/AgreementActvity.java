/*
 * Shows the agreement page bundled in the app's assets in a WebView at the smallest text size, and
 * closes the screen when onSure is called from its confirm control.
 */
package com.taldatec.yueta.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;

public class AgreementActvity extends BaseActivity {
	private WebView webView;

    public void onSure(View v) {
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register_agreement);
        webView = (WebView)findViewById(R.id.agreement_show);
        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
        webView.loadUrl("file:///android_asset/agreement.html");
	}
}
