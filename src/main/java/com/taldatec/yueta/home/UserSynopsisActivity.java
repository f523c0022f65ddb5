/*
 * Edits the user's introduction either as text or as a voice recording, switching between the two
 * modes with a pair of buttons. setVoiceMode swaps the title, the visible editor, the button
 * highlights and the keyboard. onSend checks the mode and its own guards, then save starts
 * IntroUploader on a worker thread with type 1 for text or 2 for voice. A receiver registered for
 * action listens for broadcasts under that action.
 */
package com.taldatec.yueta.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.widget.LoadingDialog;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.model.UserFull;
import com.taldatec.yueta.util.DelayedTask;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;
import com.taldatec.yueta.widget.VoiceWithBtnWidget;

public class UserSynopsisActivity extends BaseActivity {

	UserFull userPage;
	EditText contentEdit;

	private TextView countText;
	VoiceWithBtnWidget voiceWidget;
	private View editLayout;
	private ImageButton voiceButton;
	private ImageButton charButton;
	private TextView titleText;
	/**
	 * true while the voice editor is shown; onSend reads it to pick which content to save.
	 */
	boolean voiceMode;
	private BroadcastReceiver receiver;
	String action = "com.taldatec.yueta.home.UserSynopsis";
	boolean saving;
	LoadingDialog progressDialog;
	/**
	 * Set just before a voice save starts, so repeated taps on send do not start a second upload.
	 */
	boolean sending = false;
	boolean recognized = false;
	DelayedTask saveTask;

	/**
	 * The two branches mirror each other: the active mode's button gets the yellow background and
	 * the other gets white.
	 */
	private void setVoiceMode(boolean voice) {
		this.voiceMode = voice;
		if (voice) {
			titleText.setText("语音签名");
			editLayout.setVisibility(View.GONE);
			voiceWidget.setVisibility(View.VISIBLE);
			voiceButton.setImageResource(R.drawable.icon_microphone_middle);
			voiceButton.setBackgroundResource(R.drawable.btn_sign_circle_yellow_seletor);
			charButton.setImageResource(R.drawable.icon_write_middle_white);
			charButton.setBackgroundResource(R.drawable.btn_sign_circle_white_seletor);
			hideKeyboard();
		} else {
			titleText.setText("文字签名");
			editLayout.setVisibility(View.VISIBLE);
			voiceWidget.setVisibility(View.GONE);
			voiceButton.setImageResource(R.drawable.icon_microphone_middle_white);
			voiceButton.setBackgroundResource(R.drawable.btn_sign_circle_white_seletor);
			charButton.setImageResource(R.drawable.icon_write_middle);
			charButton.setBackgroundResource(R.drawable.btn_sign_circle_yellow_seletor);
			showKeyboard();
		}
	}

	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(editLayout.getWindowToken(), 0);
	}

	private void showKeyboard() {
		Util.logInfo("UserSynopsisActivity", "Show input method");
		// The edit area takes focus first so the toggled soft input has a target.
		editLayout.requestFocus();
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public void registerSaveReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		receiver = new SynopsisSaveReceiver(this);
		registerReceiver(receiver, filter);
	}

	/**
	 * type is passed on to IntroUploader, matching the introType values read in onCreate: 1 for
	 * text, 2 for voice.
	 */
	public void save(int type) {
		progressDialog.showMessage("保存中...");
		saving = true;
		new Thread(new IntroUploader(this, type)).start();
	}

	public void onBack(View v) {
		finish();
	}

	public void onChar(View v) {
		// Switching to text is allowed only while the voice widget is in state 1 or 10.
		if (voiceWidget.state == 1 || voiceWidget.state == 10 ) {
			setVoiceMode(false);
	
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yueta_home_user_synopsis);
		userPage = (UserFull) getIntent().getSerializableExtra("mUserPage");
		if (userPage == null || userPage.uid <= 0) {
			finish();
			return;
		}
		voiceWidget = (VoiceWithBtnWidget) findViewById(R.id.voiceWithBtnWidget);
		contentEdit = (EditText) findViewById(R.id.content);
		countText = (TextView) findViewById(R.id.characterNmber);
		editLayout = findViewById(R.id.edlayout);
		voiceButton = (ImageButton) findViewById(R.id.synopsisVoiceBtn);
		charButton = (ImageButton) findViewById(R.id.synopsisCharBtn);
		titleText = (TextView) findViewById(R.id.synopsisTitle);
		// type 1: text intro, type 2: voice intro
		if (userPage.introType == 1) {
			setVoiceMode(false);
			// The 200 budget is counted in GBK bytes, and the counter shows characters left by
			// halving the bytes left, rounding up. With 51 bytes used, (200 - 51 + 1) / 2 = 75;
			// with 50 used, (200 - 50) / 2 = 75; at 200 or more it shows 0.
			int length = Utils.getGbkByteLength(this.userPage.introContent);
			if (200 - length <= 0) {
				countText.setText(String.format("%1$d 字", 0));
			} else {
				int n = length % 2 == 0 ? (200 - length) / 2 : (200 - length + 1) / 2;
				countText.setText(String.format("%1$d 字", n));
			}
			contentEdit.setText(this.userPage.introContent);
		} else if (userPage.introType == 2) {
			setVoiceMode(true);
			voiceWidget.beginRecording(this.userPage.introContent, this.userPage.recordTime);

		} else {
			// Any other introType opens in voice mode with nothing recorded.
			setVoiceMode(true);
		}
		// The counter limiter is attached after the initial text and count are set.
		Utils.limitInputLengthWithCounter(contentEdit, 200, countText, null);
		registerSaveReceiver();
		progressDialog = new LoadingDialog(this);
		voiceWidget.setVoiceListener(new SynopsisListener(this));
	}

	@Override
	protected void onDestroy() {
		// onCreate can return before registering the receiver, so it may still be null here.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	public void onSend(View v) {

		// A voice save needs a recognized recording, no save already under way and the widget in
		// state 10.
		if (voiceMode) {
			if (!recognized)
				return;
			if (sending)
				return;
			if (voiceWidget.state != 10)
				return;
			if (recognized) {
				sending = true;
				save(2);
			}
		} else {
			// Whitespace-only text counts as empty and only shows a prompt toast.
			if (contentEdit.getText() == null || contentEdit.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入简介信息", 2000).show();
			} else {
				save(1);
			}
		}

	}

	public void onVoice(View v) {
		setVoiceMode(true);
	}

}
