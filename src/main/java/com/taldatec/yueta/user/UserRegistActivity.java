/*
 * Registration screen that takes an email and a password, checks them, and sends an add-user
 * message through MessageQueueService. onCreate registers RegistResultReceiver for registAction,
 * and onDestroy unregisters it. sendRegistRequest ties that same action to the outgoing message so
 * that the reply reaches the receiver. While the email is typed, afterTextChanged fills a dropdown
 * of mailbox suggestions once an '@' appears. A loading dialog covers the wait, and
 * RegistTimeoutTask closes it after eight seconds if it is still open.
 */
package com.taldatec.yueta.user;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.widget.LoadingDialog;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserRegistActivity extends BaseActivity implements TextWatcher {
	EditText usernameInput;
	EditText passwordInput;
	private TextView agreementView;
	String email, password;
	ImageButton showPwdButton;
	View usernameLayout;
	View passwordLayout;
	ImageView usernameIcon;
	ImageView passwordIcon;
	/**
	 * When true, the next afterTextChanged call resets it and returns early, leaving the dropdown
	 * untouched.
	 */
	boolean suppressTextChange;
	final String registTag = "registUser";
	LoadingDialog loadingDialog;
	final String visibleTag = "visible";
	final String invisibleTag = "invisible";
	ListView dropdownList;
	ArrayAdapter emailAdapter;
	/**
	 * Backs emailAdapter and is rewritten in place by afterTextChanged, so after the first '@' its
	 * entries hold full addresses instead of bare suffixes.
	 */
	private String[] emailSuffixes = new String[] { "@qq.com", "@163.com",
			"@sina.com", "@126.com", "@sohu.com", "@vip.sina.com", "@sina.cn",
			"@hotmail.com", "@gmail.com", "@yahoo.com" };
	/**
	 * The last text seen by afterTextChanged; atIndex holds the position of its first '@', or -1
	 * when there is none.
	 */
	private String lastText;
	private int atIndex;
	/**
	 * The receiver filter and registerMessageHandler both use this action, and they must match for
	 * the reply to arrive.
	 */
	String registAction = "com.taldatec.yueta.user.UserRegistActivity.addUser";
	BroadcastReceiver resultReceiver;
	int state;

	// Applies the focused or unfocused background and icon to an input row.
	final void updateToggleStyle(View view, ImageView iconImg,
			boolean isFocused, int activeBgId, int activeIconId,
			int inactiveBgId, int inactiveIconId) {
		if (isFocused) {
			view.setBackgroundResource(activeBgId);
			view.setPadding(1, 1, 1, 1);
			iconImg.setImageResource(activeIconId);
		} else {
			view.setBackgroundResource(inactiveBgId);
			view.setPadding(1, 1, 1, 1);
			iconImg.setImageResource(inactiveIconId);
		}
	}

	public static boolean isValidEmail(String email) {
		String email1 = email.toLowerCase();
		if (email1.endsWith(".con") || email1.endsWith(".cm")
				|| email1.endsWith("@gmial.com") || email1.endsWith("@gamil.com")
				|| email1.endsWith("@gmai.com")) {
			return false;
		}
		// The pattern is word characters optionally joined by '-', '+' or '.', then '@', a domain
		// with '-' or '.' parts, then at least one '.'-prefixed word. matches() needs the entire
		// string to fit.
		String pattern1 = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern pattern = Pattern.compile(pattern1);
		Matcher mc = pattern.matcher(email1);
		return mc.matches();
	}

	private void bindViews() {
		usernameInput = (EditText) findViewById(R.id.username);
		passwordInput = (EditText) findViewById(R.id.password);
		agreementView = (TextView) findViewById(R.id.agreement);
		dropdownList = (ListView) findViewById(R.id.dropdown_list);
		showPwdButton = (ImageButton) findViewById(R.id.show_pwd);
		showPwdButton.setTag(invisibleTag);
		usernameLayout = findViewById(R.id.username_layout);
		passwordLayout = findViewById(R.id.password_layout);
		usernameIcon = (ImageView) findViewById(R.id.username_icon);
		passwordIcon = (ImageView) findViewById(R.id.password_icon);
		loadingDialog = new LoadingDialog(this);
	}

	private void setupListeners() {
		// The adapter is backed by the emailSuffixes array itself, so edits to that array appear
		// after notifyDataSetChanged.
		emailAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emailSuffixes);
		usernameInput.setOnFocusChangeListener(new RegistAccountFocusListener(this));
		passwordInput.setOnFocusChangeListener(new RegistPasswordFocusListener(this));
		usernameInput.addTextChangedListener(this);
		dropdownList.setOnItemClickListener(new RegistAccountSuggestionClickListener(this));
		showPwdButton.setOnClickListener(new RegistPasswordToggleClickListener(this));
		SpannableString span = new SpannableString("我已同意《暖暖软件使用协议》");
		// Colors from index 4 to the end, which covers the bracketed agreement title after the
		// first four characters.
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#2e3a48")), 4,
				span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementView.setText(span);
		agreementView.setOnClickListener(new AgreementClickListener(this));
		
	}

	/**
	 * Checks run in order: empty email, empty password, email format, password shorter than six,
	 * then network. Each failure shows its toast and stops, and sendRegistRequest runs only when
	 * all of them pass.
	 */
	private void validateAndRegist() {
		// trim() drops surrounding spaces, so a password made only of spaces counts as empty.
		email = usernameInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		if (email == null || email.length() == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.toast1),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (password == null || password.length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.toast2),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isValidEmail(email)) {
			Toast.makeText(this,
					getResources().getString(R.string.regist_toast1),
					Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6) {
			Toast.makeText(this,
					getResources().getString(R.string.regist_toast2),
					Toast.LENGTH_SHORT).show();

		} else {
			if (!Util.isNetworkAvailable(this)) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.network_disconnect),
						Toast.LENGTH_SHORT).show();
				return;
			}
			sendRegistRequest(email, password);
		}
	}

	// Once '@' has been typed, offers the typed name combined with each mailbox suffix.
	public void afterTextChanged(Editable text) {
		// Called after every edit of the username field, including text set by code.
		lastText = text.toString();
		if (suppressTextChange) {
			suppressTextChange = false;
			return;
		}
		// Empty text leaves the dropdown as it was.
		if (lastText != null && lastText.length() != 0) {
			atIndex = lastText.indexOf("@");
			if (atIndex >= 0) {
				dropdownList.setVisibility(View.VISIBLE);
				for (int i = 0; i < emailSuffixes.length; i++) {
					emailSuffixes[i] = emailSuffixes[i].substring(
							emailSuffixes[i].indexOf("@"),
							emailSuffixes[i].length());
					emailSuffixes[i] = lastText.substring(0, atIndex)
							+ emailSuffixes[i];
				}
				// Setting the adapter again and notifying it refreshes the list from the rewritten
				// array.
				dropdownList.setAdapter(emailAdapter);
				emailAdapter.notifyDataSetChanged();
			} else {
				// Without an '@', the list is hidden.
				dropdownList.setVisibility(View.GONE);
			}
		}
	}

	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
	}

	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
	}

	/**
	 * Registers RegistResultReceiver for registAction only; onCreate calls this once and onDestroy
	 * undoes it.
	 */
	public void registerAddUserReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(registAction);
		resultReceiver = new RegistResultReceiver(this);
		registerReceiver(resultReceiver, filter);
	}

	public void sendRegistRequest(String email, String pwd) {
		loadingDialog.showMessage("注册中，请稍等...");
		// The timeout always fires after eight seconds; if the dialog no longer shows by then,
		// RegistTimeoutTask does nothing.
		new Handler().postDelayed(new RegistTimeoutTask(this), 8000);
		MsgValues recMsg = new MsgValues();
		recMsg.putString("a", "add");
		recMsg.putString("c", "user");
		MsgValues map = new MsgValues();
		map.putString("email", email);
		// The password is sent hashed through md5Hex, not as typed.
		map.putString("password", MessageQueueService.md5Hex(pwd));
		recMsg.putMap("p", map);
		// The handler is registered under registAction before the message is sent, so the reply is
		// routed to the receiver set up in onCreate.
		MessageQueueService.registerMessageHandler(
				UserRegistActivity.this, false, recMsg, registAction);
		MessageQueueService.sendMessageWithAuth(this, recMsg, false);
		Util.logError(registTag, "send msg for add user.");
	}

	/**
	 * Same as the back key: reopens the login chooser and closes this screen.
	 */
	public void onBack(View view) {
		Intent intent = new Intent(this,
				UserShowLoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before the layout is set means the receiver exists before any request can be
		// sent.
		registerAddUserReceiver();
		setContentView(R.layout.user_register);
		bindViews();
		setupListeners();
	}

	public void onRegist(View view) {
		validateAndRegist();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate, where resultReceiver is set.
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens the login chooser instead of the previous screen, and the event still goes
		// to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,
					UserShowLoginActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
