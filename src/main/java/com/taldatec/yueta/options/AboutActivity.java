/*
 * Shows a static about screen by loading the about_layout layout into the activity.
 */
package com.taldatec.yueta.options;

import android.os.Bundle;

import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;

public class AboutActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_layout);
	}
}
