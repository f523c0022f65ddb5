/*
 * Login chooser that offers QQ, Sina Weibo, or the app's own login and registration screens. The
 * QQ and Sina paths each authorize through a helper and then send an add-user request with the
 * third-party id. LoginResultReceiver reads this activity's fields to handle both the registration
 * reply and the authorization reply. onResume registers that receiver again each time, and
 * onDestroy removes it. onActivityResult passes results to both auth helpers.
 */
package com.taldatec.yueta.user;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.taldatec.widget.LoadingDialog;
import com.taldatec.yueta.BaseActivity;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.TencentAuthHelper;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.WeiboAuthHelper;

public class UserShowLoginActivity extends BaseActivity {
	
	/**
	 * Set by qqLogin and onSinaLogin; LoginResultReceiver uses it to choose between openId and
	 * sinaUid.
	 */
	boolean isQqLogin;
	String openId;
	LoadingDialog progressDialog;
	int uid;
	
	BroadcastReceiver loginReceiver;
	
	String qqUserRegistAction = "com.taldatec.yueta.user.UserShowLoginActivity.qqUserRegist";


	/**
	 * Static, so the token built by SinaAuthListener is shared across instances and read by
	 * fetchSinaUserInfo.
	 */
	public static com.c.a.a.a_2 sinaToken;
	private WeiboAuthHelper sinaAuth;
	String sinaAccessToken;
	String sinaExpiresIn;
	String sinaUid;
	TencentAuthHelper qqAuth;

	final void qqLogin() {
		Util.logError("", "!!!!!!!!!!!!!!!");
		isQqLogin = true;
		QqLoginListener listener = new QqLoginListener(this);
		qqAuth.login(listener);
	}

	String nickName;
	String headUrl;

	final void fetchSinaUserInfo() {
		// sinaUid must be set and numeric, or Long.parseLong throws NumberFormatException.
		new com.c.a.a.a.b(sinaToken).a(Long.parseLong(sinaUid), new WeiboUserInfoListener(this));
	}
	
	public void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(qqUserRegistAction);
		filter.addAction("com.taldatec.yueta.action.autheration_result");
		loginReceiver = new LoginResultReceiver(this);
		registerReceiver(loginReceiver, filter);
	}

	/**
	 * Sends the same add-user message as email registration, with the third-party id in the email
	 * field. The reply arrives as qqUserRegistAction, which LoginResultReceiver handles.
	 */
	public void sendAddUserRequest(String thirdUid, String pwd) {
		MsgValues recMsg = new MsgValues();
		recMsg.putString("a", "add");
		recMsg.putString("c", "user");
		MsgValues map = new MsgValues();
		map.putString("email", thirdUid);
		map.putString("password", MessageQueueService.md5Hex(pwd));
		recMsg.putMap("p", map);
		MessageQueueService.registerMessageHandler(this, false, recMsg, qqUserRegistAction);
		MessageQueueService.sendMessageWithAuth(this, recMsg, false);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both helpers receive every result, whichever login was started.
		sinaAuth.onActivityResult(requestCode, resultCode, data);
		qqAuth.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_show_login);
		progressDialog = new LoadingDialog(this);
		qqAuth = new TencentAuthHelper(this, YuetaApp.getInstance()
				.getTencentAuth());
		sinaAuth = new WeiboAuthHelper(this);

		View viaQqLayout = findViewById(R.id.qq_login_layout);
		viaQqLayout.setOnClickListener(new QqLoginClickListener(this));
	}

	@Override
	protected void onDestroy() {
		if(loginReceiver != null) unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends the whole process instead of finishing the activity, so the superclass
			// call below runs only for other keys.
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Unregistering first stops a repeated resume from registering the receiver twice; it then
		// stays registered while paused, until onDestroy.
		if(loginReceiver != null) unregisterReceiver(loginReceiver);
		registerLoginReceiver();
		super.onResume();
	}

	public void onSinaLogin(View view) {
		// Marks the Sina path before authorization starts, so LoginResultReceiver later uses
		// sinaUid.
		isQqLogin = false;
		sinaAuth.login(new SinaAuthListener(this));
	}

	public void onYuetaLogin(View view) {
		Intent intent = new Intent(this, UserLoginActivity.class);
		startActivity(intent);
		finish();
	}

	public void onYuetaRegist(View view) {
		Intent intent = new Intent(this, UserRegistActivity.class);
		startActivity(intent);
		finish();
	}
}
