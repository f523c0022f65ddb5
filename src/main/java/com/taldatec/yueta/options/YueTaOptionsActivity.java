/*
 * Settings screen. It restores and persists four checkbox settings, shows the linked QQ and Weibo
 * accounts, and routes to the blacklist, about, feedback chat, password change, cache clearing,
 * logout and app-store rating. onCreate must fill userInfo, accessToken and isNNUser before
 * initViews, because initViews reads all three to decide which bind buttons, nicknames and rows to
 * show. Every checkbox change runs applySettings, which pushes the speaker and notification flags
 * to SpeakerController and NotificationSettings, and then writes all four states to the
 * package-named SharedPreferences. Activity results are forwarded to both auth helpers.
 */
package com.taldatec.yueta.options;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.widget.LoadingDialog;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.chat.ChatActivity;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.Gender;
import com.taldatec.yueta.model.Message2;
import com.taldatec.yueta.user.UserChangePasswordActivity;
import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.NotificationSettings;
import com.taldatec.yueta.util.SpeakerController;
import com.taldatec.yueta.util.TencentAuthHelper;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.WeiboAuthHelper;

import java.util.ArrayList;

public class YueTaOptionsActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private CheckBox box1CheckBox, box2CheckBox, box3CheckBox, box4CheckBox;
	/**
	 * Mirror the saved preferences, read once in initViews; defaults are false, true, false, true
	 * for boxes 1 to 4.
	 */
	private boolean box1State, box2State, box3State, box4State;

	private SpeakerController settingsManager;

	/**
	 * Set in onCreate when the stored username contains "@"; it controls whether the password row
	 * is shown and whether bound-account rows can be disabled.
	 */
	private boolean isNNUser = false;

	/**
	 * Result of AuthStore.getTencentToken; indexes 0 to 2 must all be non-empty for QQ to count as
	 * bound.
	 */
	private ArrayList userInfo;
	TextView weiboNameText, qqNickText;
	Button bindWeiboButton, bindQqButton;
	RelativeLayout bindWeiboLayout, bindQqLayout;

	Dialog progressDialog;

	WeiboAuthHelper qqAuth;
	TencentAuthHelper weiboAuth;

	/**
	 * Reads saved states, looks up views, decides bind-row visibility, then restores checkboxes.
	 */
	private void initViews() {
		progressDialog = new LoadingDialog(this);
		box1State = getPrefs().getBoolean("box1_state", false);
		box2State = getPrefs().getBoolean("box2_state", true);
		box3State = getPrefs().getBoolean("box3_state", false);
		box4State = getPrefs().getBoolean("box4_state", true);

		box1CheckBox = (CheckBox) findViewById(R.id.check1);
		box2CheckBox = (CheckBox) findViewById(R.id.check2);
		box3CheckBox = (CheckBox) findViewById(R.id.check3);
		box4CheckBox = (CheckBox) findViewById(R.id.check4);

		accessToken = AuthStore.getSinaToken(this);
		bindWeiboButton = (Button) findViewById(R.id.bind_sina_weibo);
		bindQqButton = (Button) findViewById(R.id.bind_qq);
		bindWeiboLayout = (RelativeLayout) findViewById(R.id.bindsina_layout);
		bindQqLayout = (RelativeLayout) findViewById(R.id.bindqq_layout);
		weiboNameText = (TextView) findViewById(R.id.weibo_name);
		qqNickText = (TextView) findViewById(R.id.qq_nick);

		bindQqLayout.setEnabled(false);
		bindWeiboLayout.setEnabled(false);
		// Without the "@" username, the password row and its divider are hidden and the blacklist
		// row takes the plain item background with zero padding.
		if (!isNNUser) {

			findViewById(R.id.black_layout).setBackgroundResource(R.drawable.btn_option_itme_selecter);
			findViewById(R.id.black_layout).setPadding(0, 0, 0, 0);
			findViewById(R.id.change_psw).setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
		}

		// When accessToken.a() is true, the Weibo bind button is replaced by the stored nickname
		// and the row becomes tappable.
		if (accessToken.a()) {
			bindWeiboButton.setVisibility(View.GONE);
			weiboNameText.setVisibility(View.VISIBLE);
			weiboNameText.setText(AuthStore.getSinaNickname(this));
			bindWeiboLayout.setEnabled(true);
		}
		if (userInfo.get(0) != null && ((String) userInfo.get(0)).length() != 0 && userInfo.get(1) != null
				&& ((String) userInfo.get(1)).length() != 0 && userInfo.get(2) != null
				&& ((String) userInfo.get(2)).length() != 0) {
			bindQqButton.setVisibility(View.GONE);
			qqNickText.setText(AuthStore.getQqNickname(this));
			qqNickText.setVisibility(View.VISIBLE);
			bindQqLayout.setEnabled(true);
		}

		// Runs after the bound check, so a bound QQ row whose entry 1 equals the stored username
		// is disabled again unless isNNUser is set; the Weibo check below does the same with
		// accessToken.b().
		if (((String) userInfo.get(1)).equals(UserInfoKeeper.getUsername(this)) && !isNNUser) {
			bindQqLayout.setEnabled(false);
		}
		if (accessToken.b().equals(UserInfoKeeper.getUsername(this)) && !isNNUser) {
			bindWeiboLayout.setEnabled(false);
		}

		Util.logError("", "accessToken.isSessionValid()" + accessToken.a());
		Util.logError("", "loginname" + UserInfoKeeper.getLoginName(this));
		for (int i = 0; i < userInfo.size(); i++) {
			Util.logError("", "+++++++" + (userInfo.get(i) != null));
		}
		// Checkboxes are restored before listeners are attached, so restoring them does not fire
		// onCheckedChanged or rewrite the preferences.
		if (box1State) {
			box1CheckBox.setChecked(true);
		}
		if (box2State) {
			box2CheckBox.setChecked(true);
		}
		if (box3State) {
			box3CheckBox.setChecked(true);
		}
		if (box4State) {
			box4CheckBox.setChecked(true);
		}

		box1CheckBox.setOnCheckedChangeListener(this);
		box2CheckBox.setOnCheckedChangeListener(this);
		box3CheckBox.setOnCheckedChangeListener(this);
		box4CheckBox.setOnCheckedChangeListener(this);
	}

	com.c.a.a.a_2 accessToken;
	String pendingToken, pendingSecret, pendingAccount;

	String userId,qqOpenId,weiboUid;
	/**
	 * Chooses the message by isForQq and passes the same flag to BindDialogClickListener, so
	 * confirming acts on the account the dialog named.
	 */
	private void showUnbindDialog(boolean isForQq) {
		String msg;
		 if (isForQq) {
			 msg = "确认取消绑定QQ帐户吗？";
		 } else {
			 msg = "确认取消绑定新浪微博吗？";
		 }
		 new AlertDialog.Builder(this).setMessage(msg)
		 .setNegativeButton(
		 getResources().getString(R.string.cancel),
		 new UnbindDialogCancelListener(this))
		 .setPositiveButton(
		 getResources().getString(R.string.sure_remove),
		 new BindDialogClickListener(this, isForQq)).create().show();
		 
	}

	/**
	 * Called from onCreate and from every checkbox change; it applies box 1 to the speaker in two
	 * places, saves boxes 2 to 4 as notification settings, and rebinds the two login buttons.
	 */
	private void applySettings() {
		if (box1CheckBox.isChecked()) {
			settingsManager.setSpeakerOn(true);
		} else {
			settingsManager.setSpeakerOn(false);
		}

		NotificationSettings.saveSettings(this,
				box2CheckBox.isChecked(), box3CheckBox.isChecked(),
				box4CheckBox.isChecked());
		NotificationSettings.setSpeakerOn(this, box1CheckBox.isChecked());

		bindQqButton.setOnClickListener(new TencentLoginClickListener(this));
		bindWeiboButton
				.setOnClickListener(new WeiboLoginClickListener(this));

	}

	/**
	 * All four box states live in the preferences file named after the package, private to the
	 * app.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences(getPackageName(), MODE_PRIVATE);
	}

	Handler handler = new Handler();

	Handler delayHandler = new Handler();

	/**
	 * userId must hold a decimal number, because Long.parseLong throws NumberFormatException on
	 * anything else.
	 */
	final void loadAccount() {
		new com.c.a.a.a.b(accessToken).a(Long.parseLong(userId),
				new WeiboUserInfoListener(this));

	}

	/**
	 * Replaces the progressDialog field with a custom dialog; after 3000 ms CacheClearedRunnable
	 * receives the progress bar, image and text so it can update them, and tapping the content
	 * view triggers DialogDismissClickListener.
	 */
	private void showClearCacheDialog() {
		progressDialog = new Dialog(this, R.style.CustomDialogStyle);
		View view = View.inflate(this, R.layout.empty_result_dialog, null);
		ProgressBar progress = (ProgressBar) view
				.findViewById(R.id.progressBar);
		ImageView resultShow = (ImageView) view.findViewById(R.id.result_show);
		TextView resultText = (TextView) view.findViewById(R.id.result_text);
		resultText.setText("正在清理缓存...");
		new Handler().postDelayed(new CacheClearedRunnable(this, progress,
				resultShow, resultText), 3000);
		progressDialog.setContentView(view);
		progressDialog.setCanceledOnTouchOutside(true);
		view.setOnClickListener(new DialogDismissClickListener(this));
		progressDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result goes to both helpers, so each must ignore request codes it did not start.
		qqAuth.onActivityResult(requestCode, resultCode, data);
		weiboAuth.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onCancle(View v) {
		finish();
	}

	public void onChangePassWord(View v) {
		startActivity(new Intent(this, UserChangePasswordActivity.class));
	}

	/**
	 * All four states are written whichever box changed, and commit writes them synchronously
	 * before returning.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		applySettings();
		// store theirs CheckBox state
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean("box1_state", box1CheckBox.isChecked());
		editor.putBoolean("box2_state", box2CheckBox.isChecked());
		editor.putBoolean("box3_state", box3CheckBox.isChecked());
		editor.putBoolean("box4_state", box4CheckBox.isChecked());
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yueta_options);
		// Result code 1 is set at creation so the caller receives it however the screen is closed.
		setResult(1);

		settingsManager = new SpeakerController(getApplicationContext());
		weiboAuth = new TencentAuthHelper(this, YuetaApp
				.getInstance().getTencentAuth());
		qqAuth = new WeiboAuthHelper(this);
		accessToken = AuthStore.getSinaToken(this);
		userInfo = (ArrayList) AuthStore.getTencentToken(this);
		// The null check comes first because contains would throw on a null username.
		if (UserInfoKeeper.getUsername(this) != null) {
			if (UserInfoKeeper.getUsername(this).contains(
					"@")) {
				isNNUser = true;
			}
		}

		Util.logError("", "isNNuser..." + isNNUser);
		initViews();
		applySettings();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 produces a dialog; any other id returns null.
		ProgressDialog dialog = null;
		switch (id) {
		case 0:
			dialog = new ProgressDialog(this);
			dialog.setMessage("请求中,请稍等...");
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(1);
	}

	/**
	 * Bitmap and database caches are cleared before the dialog appears; its 3-second delay starts
	 * only after both calls return.
	 */
	public void onEmptyCache(View v) {
		BitmapCache.clear();
		YuetaDatabaseHelper.getInstance(this).clearAllTables();
		showClearCacheDialog();
	}

	public void onExitAccount(View v) {

		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.exit_account))
				.setMessage(getResources().getString(R.string.exit_alert))
				.setNegativeButton(getResources().getString(R.string.cancel),
						new LogoutCancelListener(this))
				.setPositiveButton(getResources().getString(R.string.ok),
						new LogoutConfirmListener(this)).create().show();

	}

	public void onMarking(View v) {
		try {
			// Opens the store page for this package; with no app to handle the market: scheme,
			// ActivityNotFoundException is caught and a toast is shown instead.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (ActivityNotFoundException ane) {
			ane.printStackTrace();
			Toast.makeText(this, "请安装电子市场,为暖暖打分吧.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void onRemoveBindQq(View v) {
		showUnbindDialog(true);
	}

	public void onRemoveBindWeibo(View v) {
		showUnbindDialog(false);

	}

	public void toAbout(View v) {
		startActivity(new Intent(this, AboutActivity.class));
	}

	public void toBlackList(View v) {
		Intent intent = new Intent(this, BlackListActivity.class);
		startActivity(intent);

	}

	public void toFeedBack(View v) {
		Intent intent = new Intent(this, ChatActivity.class);
		// This first to_uid value is replaced by the later putExtra with the same key, so
		// ChatActivity receives 10001.
		intent.putExtra("com.taldatec.yueta.key.to_uid", UserInfoKeeper.getUid(this));
		intent.putExtra("com.taldatec.yueta.key.is_friend", true);
		// Builds a fixed contact with uid 10001 and the current login uid as owner, passed as the
		// chat partner.
		Message2 contact = new Message2();
		contact.setHeaderImg("");
		contact.setNick("暖暖团队");
		contact.setOwner(YuetaApp.getInstance().getLoginUid());
		contact.setSex(Gender.Unknown);
		contact.setUid(10001);
		intent.putExtra("com.taldatec.yueta.key.to_uid", 10001);
		intent.putExtra("com.taldatec.yueta.key.contact", contact);
		startActivity(intent);
	}

}
