/*
 * Warning screen shown before an address from chat is opened. It displays the address underlined,
 * opens ChatAccessWebsiteActivity with it on continue, and closes on back. start() passes the
 * address under the same key this activity reads.
 */
package com.taldatec.yueta.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;

public class ChatWarningActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Default address, kept only when getIntent returns null.
	 */
	String url = "http://www.baidu.com/";
	TextView websiteView;
	RelativeLayout continueButton;
	ImageView backButton;

	public static void start(Context context, String website) {
		Intent intent = new Intent(context, ChatWarningActivity.class);
		intent.putExtra("com.taldatec.yueta.key.website", website);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_warning_btnBack:
			finish();
			break;
		case R.id.btn_continue:
			Intent toAccessWebsite = new Intent(this,
					ChatAccessWebsiteActivity.class);
			// The browser activity reads the "website" key, not the key used by start().
			toAccessWebsite.putExtra("website", url);
			startActivity(toAccessWebsite);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_warning_activity);
		websiteView = (TextView) findViewById(R.id.website);
		continueButton = (RelativeLayout) findViewById(R.id.btn_continue);
		backButton = (ImageView) findViewById(R.id.chat_warning_btnBack);
		continueButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		Intent intent = getIntent();
		// url is replaced by the extra, so the displayed text is whatever start() was given.
		if (intent != null) {
			url = intent.getExtras().getString(
					"com.taldatec.yueta.key.website");
			websiteView.setText(url);
		}
		// The underline spans the whole string, from 0 to its length.
		SpannableString strReward = new SpannableString(url);
		strReward.setSpan(new UnderlineSpan(), 0, url.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		websiteView.setText(strReward);

	}
}
