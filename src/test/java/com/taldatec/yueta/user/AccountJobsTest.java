/*
 * Drives the account screens end to end with Robolectric against a local test server: registering,
 * logging in and starting again with the kept login, third-party sign-in, completing a profile
 * with a cropped and filtered head image, changing the password, reading the agreement and being
 * forced out. Helpers seed the server through ServerClient: account makes a bare account, profiled
 * also gives it a nick and head image, and putImage uploads a JPEG to the server's file store.
 * Other helpers play the system's part whenever the app starts an activity for a result.
 * Third-party accounts reach the app through system properties, which forgetSignIns clears after
 * every test.
 */
package com.taldatec.yueta.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaImageFilter;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.options.YueTaOptionsActivity;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.util.UserInfoKeeper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Issue 4's jobs, each run from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	/**
	 * Every test here launches, clicks, types and waits through this host.
	 */
	@Rule
	public AppHost host = new AppHost();

	@After
	public void forgetSignIns() {
		// These are the six keys the two sign-in tests set; clearing them keeps a signed-in
		// third-party account from reaching a later test.
		for (String key : new String[] {"stub.qq.openid", "stub.qq.nick", "stub.qq.head", "stub.weibo.uid", "stub.weibo.nick", "stub.weibo.head"}) {
			System.clearProperty(key);
		}
	}

	@Test
	public void register() throws Exception {
		// The taken address exists beforehand, so the fourth attempt is refused by the server
		// rather than by a check on the screen.
		account("taken@example.com", "secret1");
		Activity launcher = host.launch();
		host.click(launcher, "注册");
		Activity regist = host.next();
		// The first three attempts are refused on the spot, so their toast is read right after the
		// click; the taken address needs the server's answer, so its toast is waited for.
		assertEquals("请输入正确的邮箱地址", registWith(regist, "amy.example.com", "secret1"));
		assertEquals("请输入正确的邮箱地址", registWith(regist, "amy@gmial.com", "secret1"));
		assertEquals("密码不少于6位数字、字母或字符", registWith(regist, "amy@example.com", "12345"));
		registWith(regist, "taken@example.com", "secret1");
		host.waitFor("the taken toast", () -> "此邮箱已被占用".equals(AppHost.toast()));

		registWith(regist, "amy@example.com", "secret1");
		Activity fill = host.next();
		assertEquals(UserInfoFillActivity.class, fill.getClass());
		assertEquals("amy@example.com", fill.getIntent().getStringExtra("uname"));
		// Registering opens the profile screen with the address as "uname" and logs in in the
		// background, so the token is waited for instead of read at once.
		host.waitFor("the login after registering", () -> UserInfoKeeper.getToken(fill) != null);
		assertEquals(UserInfoKeeper.getUid(fill), YuetaApp.getInstance().getLoginUid());
		assertTrue(YuetaApp.getInstance().getLoginUid() > 10001);
	}

	/**
	 * Fills both fields, clicks 注册 and returns the latest toast; that toast is only the answer for
	 * checks that reply at once, which is why the taken case waits instead.
	 */
	private String registWith(Activity regist, String email, String password) {
		host.type(regist, R.id.username, email);
		host.type(regist, R.id.password, password);
		host.click(regist, "注册");
		return AppHost.toast();
	}

	@Test
	public void logIn() throws Exception {
		// Lily already has a nick and head, so her login ends on the home tabs; the new account
		// has none, so its login ends on the profile screen.
		profiled("lily@example.com", "secret1", "莉莉");
		account("new@example.com", "secret2");
		Activity launcher = host.launch();
		host.click(launcher, "登录");
		Activity login = host.next();
		// With the username still empty, the empty-account check fires even though a password is
		// typed.
		host.type(login, R.id.password, "secret1");
		host.click(login, "登录");
		assertEquals("帐号不能为空", AppHost.toast());
		host.type(login, R.id.username, "lily@example.com");
		host.type(login, R.id.password, "wrong11");
		host.click(login, "登录");
		host.waitFor("the wrong password toast", () -> "帐号或密码错误".equals(AppHost.toast()));
		// A refused login keeps nothing: no username and uid 0.
		assertNull(UserInfoKeeper.getUsername(login));
		assertEquals(0, UserInfoKeeper.getUid(login));

		host.type(login, R.id.password, "secret1");
		host.click(login, "登录");
		Activity home = host.next();
		assertEquals(YueTaTabHome.class, home.getClass());
		assertEquals("lily@example.com", UserInfoKeeper.getUsername(home));
		// the password is kept only as the hash the login sends
		assertEquals(MessageQueueService.md5Hex("secret1"), UserInfoKeeper.getPassword(home));
		// the next start: the launcher opens while YuetaApp starts the queue with the kept login
		Activity restart = host.launch();
		// The restart replays the queue start with the kept username and hash; the launcher then
		// moves on to the home tabs with no login screen, and the kept values are unchanged.
		MessageQueueService.startWithLogin(restart, UserInfoKeeper.getUsername(restart), UserInfoKeeper.getPassword(restart));
		assertEquals(YueTaTabHome.class, host.next().getClass());
		assertEquals("lily@example.com", UserInfoKeeper.getUsername(restart));
		assertEquals(MessageQueueService.md5Hex("secret1"), UserInfoKeeper.getPassword(restart));

		// The login screen opens with the kept username filled in; typing another account over it
		// shows switching users works, and the profile-less account lands on the profile screen.
		host.click(host.launch(), "登录");
		Activity again = host.next();
		assertEquals("lily@example.com", ((TextView) again.findViewById(R.id.username)).getText().toString());
		host.type(again, R.id.username, "new@example.com");
		host.type(again, R.id.password, "secret2");
		host.click(again, "登录");
		Activity fill = host.next();
		assertEquals(UserInfoFillActivity.class, fill.getClass());
	}

	@Test
	public void signInWithQq() throws Exception {
		// The head image must sit on the server's file store so the sign-in can hand the app a URL
		// it downloads.
		String head = putImage("/qq/head.jpg", Color.BLUE);
		// These properties carry the account the sign-in returns; forgetSignIns removes them after
		// the test.
		System.setProperty("stub.qq.openid", "A1B2C3D4E5");
		System.setProperty("stub.qq.nick", "小Q");
		System.setProperty("stub.qq.head", head);
		Activity launcher = host.launch();
		host.click(launcher, R.id.qq_login_layout);
		UserInfoFillActivity fill = host.next();
		assertProfilePrefilled(fill, "A1B2C3D4E5", "小Q");
	}

	@Test
	public void signInWithWeibo() throws Exception {
		String head = putImage("/weibo/head.jpg", Color.RED);
		System.setProperty("stub.weibo.uid", "1876543210");
		System.setProperty("stub.weibo.nick", "微博小王");
		System.setProperty("stub.weibo.head", head);
		Activity launcher = host.launch();
		host.click(launcher, "新浪微博登录");
		UserInfoFillActivity fill = host.next();
		assertProfilePrefilled(fill, "1876543210", "微博小王");
		// A token extra is checked only on the Weibo path.
		assertNotNull(fill.getIntent().getStringExtra("token"));
	}

	/** The profile screen shows what the sign-in gave; with a gender chosen it completes as the third-party account. */
	private void assertProfilePrefilled(UserInfoFillActivity fill, String account, String nick) throws Exception {
		// Both sign-in paths hand the profile screen the third-party id as "uname" and the fixed
		// password "111111"; the same pair must log in on the server at the end.
		assertEquals(account, fill.getIntent().getStringExtra("uname"));
		assertEquals("111111", fill.getIntent().getStringExtra("pword"));
		assertEquals(nick, fill.nickNameEdit.getText().toString());
		// The head image is downloaded in the background; the view's tag becomes "head_img" once
		// it is set, and the file must then exist on disk.
		host.waitFor("the signed-in head image", () -> "head_img".equals(fill.headImageView.getTag()));
		assertTrue(new File(fill.headImagePath).isFile());

		host.click(fill, "男");
		// Choosing a gender opens a confirmation dialog, and only its positive button keeps the
		// choice, which 完成 needs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.click(fill, "完成");
		Activity home = host.next();
		assertEquals(YueTaTabHome.class, home.getClass());
		assertEquals(nick, UserInfoKeeper.getLoginInfo(home).getText("nick"));
		assertEquals(account, UserInfoKeeper.getUsername(home));
		// A separate client logging in with the same pair shows the server created the account
		// with this uid and nick.
		try (ServerClient other = new ServerClient()) {
			JSONObject again = other.request("login", "user", loginParams(account, "111111"));
			assertEquals(YuetaApp.getInstance().getLoginUid(), again.getJSONObject("data").getInt("uid"));
			assertEquals(nick, again.getJSONObject("data").getString("nick"));
		}
	}

	@Test
	public void completeProfile() throws Exception {
		// The album picture below is written under external storage, which must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		profiled("lily@example.com", "secret1", "莉莉");
		account("mia@example.com", "secret1");
		// Mia has no profile yet, so the login from the launcher lands on the profile screen.
		UserInfoFillActivity fill = (UserInfoFillActivity) host.loginFromLauncher("mia@example.com", "secret1");
		host.click(fill, R.id.birth_layout);
		assertEquals(View.VISIBLE, fill.birthDatePicker.getVisibility());

		// Sixteen Chinese characters typed one by one leave fifteen: at two GBK bytes each,
		// fifteen is the 30-byte nick limit.
		typeKeys(fill.nickNameEdit, "一二三四五六七八九十一二三四五六");
		assertEquals("一二三四五六七八九十一二三四五", fill.nickNameEdit.getText().toString());

		host.click(fill, "女");
		AlertDialog genderDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注册成功后性别将无法再修改", shadowOf(genderDialog).getMessage().toString());
		genderDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		host.click(fill, R.id.birth_layout);
		((DatePicker) fill.findViewById(R.id.date_picker)).updateDate(1995, 6, 30);
		assertEquals("1995-7-30", text(fill, R.id.birthday));
		assertEquals("狮子座", text(fill, R.id.constellation));
		// The age depends on today's date, so only a lower bound is checked.
		assertTrue(Integer.parseInt(text(fill, R.id.old)) >= 29);

		// The camera path: the app asks for a capture into a file it names, the test writes a
		// 1200x900 green JPEG there and answers OK with no data, then the crop and filter follow.
		host.click(fill, R.id.head_image);
		clickInDialog("拍照");
		IntentForResult capture = nextForResult(fill);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		writeJpeg(new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1200, 900, Color.GREEN);
		deliver(fill, capture, null);
		cropAndFilter(fill);

		// The album path then replaces the camera picture; the yellow check at the end shows the
		// later choice is the one uploaded.
		host.click(fill, R.id.head_image);
		clickInDialog("从相册选择");
		IntentForResult pick = nextForResult(fill);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File album = new File(Environment.getExternalStorageDirectory(), "DCIM/album.jpg");
		writeJpeg(album, 800, 600, Color.YELLOW);
		deliver(fill, pick, new Intent().setData(Uri.fromFile(album)));
		cropAndFilter(fill);
		assertEquals("head_img", fill.headImageView.getTag());

		// Lily already holds this nick, so the server refuses it with a toast and the screen stays
		// for another try.
		fill.nickNameEdit.setText("莉莉");
		host.click(fill, "完成");
		host.waitFor("the nick taken toast", () -> "此昵称已被占用，请换一个".equals(AppHost.toast()));

		fill.nickNameEdit.setText("米娅");
		host.click(fill, "完成");
		Activity home = host.next();
		assertEquals(YueTaTabHome.class, home.getClass());
		MsgValues info = UserInfoKeeper.getLoginInfo(home);
		assertEquals("米娅", info.getText("nick"));
		// The uploaded head is fetched from its URL; a yellow centre pixel proves the album
		// picture replaced the green camera one.
		Bitmap avatar = BitmapFactory.decodeStream(new URL(info.getText("head_img")).openStream());
		assertEquals(82, avatar.getWidth());
		int pixel = avatar.getPixel(41, 41);
		assertTrue("the album's yellow picture", Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 80);
		assertEquals("mia@example.com", UserInfoKeeper.getUsername(home));
	}

	@Test
	public void changePassword() throws Exception {
		profiled("pat@example.com", "secret1", "帕特");
		YueTaTabHome home = (YueTaTabHome) host.loginFromLauncher("pat@example.com", "secret1");
		host.click(home, R.id.homeButton);
		// The home button shows the own page inside the tab host, and 设置 lives in that embedded
		// activity, not in the tab host.
		host.click(home.getLocalActivityManager().getCurrentActivity(), "设置");
		YueTaOptionsActivity options = host.next();
		host.click(options, "修改密码");
		Activity change = host.next();
		changeWith(change, "secret9", "newpass1");
		// A wrong old password is refused by the server, so its toast is waited for; the right one
		// succeeds and closes the screen.
		host.waitFor("the wrong old password toast", () -> "旧密码输入有误".equals(AppHost.toast()));
		changeWith(change, "secret1", "newpass1");
		host.waitFor("the changed toast", () -> "密码修改成功".equals(AppHost.toast()));
		assertTrue(change.isFinishing());
		// The kept password becomes the new hash, so the next automatic login uses it.
		assertEquals(MessageQueueService.md5Hex("newpass1"), UserInfoKeeper.getPassword(options));

		try (ServerClient other = new ServerClient()) {
			// A fresh client shows the change on the server: the old password now gets code 222
			// and the new one code 1.
			assertEquals(222, other.request("login", "user", loginParams("pat@example.com", "secret1")).getInt("code"));
			assertEquals(1, other.request("login", "user", loginParams("pat@example.com", "newpass1")).getInt("code"));
		}
	}

	/**
	 * The new password is typed twice the same, so only the old password can make the save fail.
	 */
	private void changeWith(Activity change, String old, String fresh) {
		host.type(change, R.id.old_edit, old);
		host.type(change, R.id.new_edit, fresh);
		host.type(change, R.id.repeat_edit, fresh);
		host.click(change, "保存");
	}

	@Test
	public void agreement() throws Exception {
		host.click(host.launch(), "注册");
		Activity regist = host.next();
		host.click(regist, R.id.agreement);
		Activity agreement = host.next();
		WebView web = agreement.findViewById(R.id.agreement_show);
		// The page loads from the app's assets; reading the asset directly confirms it holds the
		// agreement text.
		assertEquals("file:///android_asset/agreement.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream in = agreement.getAssets().open("agreement.html")) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("暖暖软件使用协议"));
		}
		host.click(agreement, "确定");
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void forcedOutByAnotherLogin() throws Exception {
		profiled("kim@example.com", "secret1", "金");
		Activity home = host.loginFromLauncher("kim@example.com", "secret1");
		host.foreground(home.getClass());
		// Logging in the same account from another client while the app is in front must force
		// this one out; logging in again from the login screen that follows brings back the home
		// tabs.
		try (ServerClient elsewhere = new ServerClient().login("kim@example.com", "secret1")) {
			Activity login = assertForcedOut(home, "您的帐户在其它手机上登录");
			host.type(login, R.id.password, "secret1");
			host.click(login, "登录");
			assertEquals(YueTaTabHome.class, host.next().getClass());
		}
	}

	@Test
	public void forcedOutByUnknownToken() throws Exception {
		profiled("lee@example.com", "secret1", "李");
		YueTaTabHome home = (YueTaTabHome) host.loginFromLauncher("lee@example.com", "secret1");
		host.foreground(home.getClass());
		// A token the server does not know replaces the kept one, so the password change that
		// follows is refused and the app logs out; the option screens on top are finished too.
		UserInfoKeeper.saveToken(home, "0123456789abcdef");
		host.click(home, R.id.homeButton);
		host.click(home.getLocalActivityManager().getCurrentActivity(), "设置");
		Activity options = host.next();
		host.click(options, "修改密码");
		Activity change = host.next();
		changeWith(change, "secret1", "newpass1");
		assertForcedOut(home, "您的登录已失效");
		assertTrue(options.isFinishing() && change.isFinishing());
	}

	/**
	 * Waits for the dialog with the given message, checks the login is already cleared (no token,
	 * uid 0) before the user answers, then confirms; the home screen must finish and the login
	 * screen open, which is returned for logging in again.
	 */
	private Activity assertForcedOut(Activity home, String message) {
		host.waitFor("the forced out dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertNull(UserInfoKeeper.getToken(home));
		assertEquals(0, UserInfoKeeper.getUid(home));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		assertTrue(home.isFinishing());
		Activity login = host.next();
		assertEquals(UserLoginActivity.class, login.getClass());
		return login;
	}

	/**
	 * Creates an account without a profile; the password goes as md5Hex, the same form the app
	 * sends.
	 */
	private static void account(String email, String password) throws Exception {
		try (ServerClient other = new ServerClient()) {
			other.request("add", "user", new JSONObject().put("email", email).put("password", MessageQueueService.md5Hex(password)));
		}
	}

	/** An account whose nick and head image the server already holds. */
	private static void profiled(String email, String password, String nick) throws Exception {
		// Logging in and sending first_update gives the account a nick and an uploaded grey head,
		// so its login goes straight to the home tabs.
		try (ServerClient other = new ServerClient().login(email, password)) {
			other.request("first_update", "user", new JSONObject().put("nick", nick).put("head_img", putImage("/avatar/" + email + ".jpg", Color.GRAY)));
		}
	}

	/**
	 * The body of a raw login request: the hashed password and "android" as the device.
	 */
	private static JSONObject loginParams(String email, String password) throws Exception {
		return new JSONObject().put("email", email).put("password", MessageQueueService.md5Hex(password)).put("device", "android");
	}

	// ---------------------------------------------------------------- the system's side of picking a photo

	private IntentForResult nextForResult(Activity activity) {
		// Waits until the activity has started something for a result; the application's own
		// record of that start is taken too, then the for-result entry is returned.
		host.waitFor("an activity started for a result", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		shadowOf(host.app()).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * Answers OK and runs pending work, so whatever the app starts next for a result is recorded
	 * before the caller looks for it.
	 */
	private void deliver(Activity activity, IntentForResult request, Intent data) {
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
		host.pump();
	}

	/** The system crop writes a square of the picture to the output it is given; then YueTaImageFilter runs. */
	private void cropAndFilter(UserInfoFillActivity fill) throws Exception {
		IntentForResult crop = nextForResult(fill);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap source = BitmapFactory.decodeStream(fill.getContentResolver().openInputStream(crop.intent.getData()));
		// The crop keeps the top-left square on the shorter edge, e.g. 900x900 of the 1200x900
		// camera picture, then scales to the app's outputX and outputY, or keeps the side if none
		// was asked for.
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createScaledBitmap(Bitmap.createBitmap(source, 0, 0, side, side),
				crop.intent.getIntExtra("outputX", side), crop.intent.getIntExtra("outputY", side), true);
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = new FileOutputStream(output.getPath())) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The crop's answer carries the output URI; the app then starts YueTaImageFilter for a
		// result.
		deliver(fill, crop, new Intent().setData(output));

		IntentForResult filter = nextForResult(fill);
		assertEquals(YueTaImageFilter.class.getName(), filter.intent.getComponent().getClassName());
		// The filter activity really runs; its own result is passed back as the system would, and
		// the head file must exist afterwards.
		Activity filterActivity = host.start(filter.intent);
		assertEquals(Activity.RESULT_OK, shadowOf(filterActivity).getResultCode());
		shadowOf(fill).receiveResult(filter.intent, Activity.RESULT_OK, shadowOf(filterActivity).getResultIntent());
		host.pump();
		assertTrue(new File(fill.headImagePath).isFile());
	}

	private static void writeJpeg(File file, int width, int height, int color) throws Exception {
		// The DCIM folder may not exist yet, so parent folders are made first.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Puts a picture on the file store (as the QQ/Weibo picture servers hold one) and returns its URL. */
	private static String putImage(String path, int color) throws Exception {
		// Writes a 100x100 JPEG of the colour to a temp file and PUTs it at the path; a non-200
		// answer fails here rather than later when the app downloads the URL.
		File file = File.createTempFile("head", ".jpg");
		writeJpeg(file, 100, 100, color);
		HttpURLConnection put = (HttpURLConnection) new URL(AppHost.server().filesUrl() + path).openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		try (OutputStream out = put.getOutputStream()) {
			out.write(java.nio.file.Files.readAllBytes(file.toPath()));
		}
		assertEquals(200, put.getResponseCode());
		return AppHost.server().filesUrl() + path;
	}

	/** Types as a keyboard does: one character at a time at the cursor. */
	private static void typeKeys(EditText edit, String text) {
		// Inserting at the selection start one character at a time makes each keystroke a separate
		// edit, so the nick limit applies per character as with a keyboard.
		edit.requestFocus();
		shadowOf((Activity) edit.getContext()).setCurrentFocus(edit);
		for (char ch : text.toCharArray()) {
			edit.getText().insert(edit.getSelectionStart(), String.valueOf(ch));
		}
	}

	private void clickInDialog(String text) {
		// Finds the option by its text in the latest dialog's view tree and clicks it, then runs
		// pending work so the activity it starts is recorded.
		AppHost.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
		host.pump();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
