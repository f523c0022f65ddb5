/*
 * Drives each job of the settings screen end to end: switches, QQ and Weibo binding, clearing the
 * cache, feedback, the blacklist, about, logging out and rating. A test first makes an account
 * through ChatJobsTest, logs in from the launcher to the home tab, and opens settings from its
 * "设置" button, so account, logIn and reopen must run in that order because they fill the shared
 * fields me, head and tabs. Effects are checked in the app's views, stores and system services,
 * and on the server, whose account records onServer reads by reflection. The tag makes each run's
 * email addresses and nicks its own.
 */
package com.taldatec.yueta.options;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.chat.ChatActivity;
import com.taldatec.yueta.chat.ChatJobsTest;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.user.UserShowLoginActivity;
import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.util.BitmapCache;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.wishnearby.NearbyJobsTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The settings screen's jobs, each from the launcher and the home tab's settings button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h900dp")
public class OptionsJobsTest {
	@Rule
	public AppHost host = new AppHost();

	/**
	 * nanoTime modulo 100000000 written in base 36 gives a short suffix, at most six characters,
	 * that differs from run to run.
	 */
	final String tag = Long.toString(System.nanoTime() % 100000000L, 36);
	ServerClient me;
	String head;
	YueTaTabHome tabs;

	/**
	 * System properties last for the whole JVM, so a sign-in set by one test would otherwise still
	 * hold in the next.
	 */
	@After
	public void forgetSignIns() {
		for (String key : new String[] {"stub.qq.openid", "stub.qq.nick", "stub.weibo.uid", "stub.weibo.nick", "stub.weibo.head"}) {
			System.clearProperty(key);
		}
	}

	/** An email account logged in from the launcher; its settings screen opened from the home tab. */
	YueTaOptionsActivity options() throws Exception {
		// Fills me and head, then tabs, which reopen needs in order to find the home tab.
		account();
		logIn();
		return reopen();
	}

	void account() throws Exception {
		me = ChatJobsTest.account("me" + tag + "@x.com", "我" + tag, 1, 30.0, 104.0);
		// The head URL is built from the uid so that later tests can check the cached head image
		// and pass it as a Weibo head.
		head = AppHost.server().filesUrl() + "head/" + me.uid + ".jpg";
	}

	/** From the launcher to the home tab (the account's own connection is then logged out by the server). */
	void logIn() {
		// Mounts external storage and places the device at the same coordinates the account was
		// made with before logging in.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.0);
		here.setLongitude(104.0);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		tabs = (YueTaTabHome) host.loginFromLauncher("me" + tag + "@x.com", "secret1");
		// Switches to the home tab, so the current activity of the tab host is the page that has
		// the settings button.
		host.click(tabs, R.id.homeButton);
	}

	YueTaOptionsActivity reopen() {
		// Clicks the button by its text on whichever tab is current, and host.next returns the
		// activity that the click started.
		host.click(tabs.getLocalActivityManager().getCurrentActivity(), "设置");
		return host.next();
	}

	static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	static void confirm() {
		// Presses the positive button of the latest alert, then idles the main looper so the work
		// it posts runs before any assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void background() {
		// An empty list of running tasks means the app finds none of its own, as when it is in the
		// background.
		shadowOf((ActivityManager) host.app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
	}

	@Test
	public void theSwitchesAreSavedShownAgainAndUsed() throws Exception {
		YueTaOptionsActivity options = options();
		// The defaults are check1 and check3 off and check2 and check4 on, so these clicks turn on
		// the speaker and vibration and turn notices off.
		host.click(options, R.id.check1);
		host.click(options, R.id.check3);
		host.click(options, R.id.check4);
		AudioManager audio = (AudioManager) host.app().getSystemService(Context.AUDIO_SERVICE);
		assertTrue("voice plays on the speaker", audio.isSpeakerphoneOn());
		// Leaving and reopening shows the switches as they were saved, not as they were left in
		// the views.
		host.click(options, "返回");
		options = reopen();
		assertTrue(checked(options, R.id.check1));
		assertTrue(checked(options, R.id.check2));
		assertTrue(checked(options, R.id.check3));
		assertFalse(checked(options, R.id.check4));

		// notices off, sound and vibration on: a message in the background vibrates and posts nothing
		background();
		ServerClient her = ChatJobsTest.account("her" + tag + "@x.com", "她" + tag, 2, 30.0, 104.0);
		ChatJobsTest.send(her, me.uid, "在吗", 1);
		NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Vibrator vibrator = (Vibrator) host.app().getSystemService(Context.VIBRATOR_SERVICE);
		// Notices are off and vibration is on, so the message gives a 200 ms vibration and posts
		// no notification.
		host.waitFor("the vibration", () -> shadowOf(vibrator).getMilliseconds() == 200);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// notices on, sound off: the notice comes without the sound
		host.click(options, R.id.check2);
		host.click(options, R.id.check4);
		ChatJobsTest.send(her, me.uid, "晚安", 1);
		host.waitFor("a notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The DEFAULT_SOUND bit is masked out, so the notification carries no default sound.
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
	}

	@Test
	public void qqAndWeiboAreBoundAndUnbound() throws Exception {
		YueTaOptionsActivity options = options();
		// The openid and nick set here are what the QQ binding picks up, and the openid then
		// appears at index 1 of the stored token.
		System.setProperty("stub.qq.openid", "QQ" + tag);
		System.setProperty("stub.qq.nick", "企鹅" + tag);
		host.click(options, R.id.bind_qq);
		host.waitFor("the QQ nick", () -> options.qqNickText.getVisibility() == View.VISIBLE);
		assertEquals("企鹅" + tag, text(options, R.id.qq_nick));
		assertEquals("QQ" + tag, AuthStore.getTencentToken(options).get(1));
		System.setProperty("stub.weibo.uid", "1876543210");
		System.setProperty("stub.weibo.nick", "微博" + tag);
		System.setProperty("stub.weibo.head", head);
		host.click(options, R.id.bind_sina_weibo);
		host.waitFor("the Weibo nick", () -> options.weiboNameText.getVisibility() == View.VISIBLE);
		assertTrue(AuthStore.getSinaToken(options).a());

		host.click(options, "返回");
		YueTaOptionsActivity again = reopen();
		assertEquals("企鹅" + tag, text(again, R.id.qq_nick));
		assertEquals("微博" + tag, text(again, R.id.weibo_name));
		// A bound account hides its bind button, and a reopened screen shows both nicks as they
		// were saved.
		assertEquals(View.GONE, again.findViewById(R.id.bind_qq).getVisibility());

		// Both layouts are enabled for an email account, whereas OptionsRulesTest shows a QQ
		// account cannot unbind QQ.
		assertTrue("an email account may unbind both", again.bindQqLayout.isEnabled() && again.bindWeiboLayout.isEnabled());
		host.click(again, R.id.bindqq_layout);
		assertEquals("确认取消绑定QQ帐户吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		// Unbinding empties index 0 of the Tencent token and shows the bind button again.
		assertEquals("", AuthStore.getTencentToken(again).get(0));
		assertEquals(View.VISIBLE, again.findViewById(R.id.bind_qq).getVisibility());
		host.click(again, R.id.bindsina_layout);
		assertEquals("确认取消绑定新浪微博吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		assertFalse(AuthStore.getSinaToken(again).a());
		assertEquals(View.VISIBLE, again.findViewById(R.id.bind_sina_weibo).getVisibility());
	}

	/**
	 * Each of these tables has an owner column, which rows counts against the account's uid.
	 */
	static final String[] TABLES = {"wish_nearby", "wish_send", "people_nearby", "wish_detail", "response_data", "comment_data",
			"user_page", "system_msg", "contacts", "chat_message", "contact_follow", "contact_fans", "contact_friend", "photo"};

	/**
	 * Adds up count(*) from every table for rows owned by me.uid, with the uid passed as a bound
	 * argument, and closes each cursor after its single row is read.
	 */
	int rows(Context c) {
		int n = 0;
		for (String table : TABLES) {
			try (Cursor cursor = YuetaDatabaseHelper.getInstance(c).getReadableDatabase()
					.rawQuery("select count(*) from " + table + " where owner = ?", new String[] {String.valueOf(me.uid)})) {
				cursor.moveToFirst();
				n += cursor.getInt(0);
			}
		}
		return n;
	}

	@Test
	public void clearingTheCacheEmptiesImagesVoiceAndTables() throws Exception {
		account();
		logIn();
		ServerClient her = ChatJobsTest.account("her" + tag + "@x.com", "她" + tag, 2, 30.0, 104.0);
		ChatJobsTest.send(her, me.uid, "你好", 1);
		// The cached head is the 64-by-64 form of the URL, with the suffix put before .jpg.
		String shownHead = head.replace(".jpg", "_64_64.jpg");
		// Waits for at least three owned rows and the cached head, so that the clearing has
		// something to remove.
		host.waitFor("the own page, the message and the head image kept", () -> rows(tabs) >= 3 && BitmapCache.isCached(shownHead));
		YueTaOptionsActivity options = reopen();
		host.click(options, "清除缓存");
		// The images, the cache directory and the owned rows are already empty right after the
		// click, while the dialog is still showing its progress text.
		assertFalse(BitmapCache.isCached(shownHead));
		assertEquals(0, new File(BitmapCache.cacheDir).list().length);
		assertEquals(0, rows(options));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("正在清理缓存...", ((TextView) dialog.findViewById(R.id.result_text)).getText().toString());
		// After three seconds the dialog switches to its success text and icon and hides the
		// progress bar, and 1.2 s later it closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("已成功清理缓存", ((TextView) dialog.findViewById(R.id.result_text)).getText().toString());
		ImageView done = dialog.findViewById(R.id.result_show);
		assertEquals(View.VISIBLE, done.getVisibility());
		assertEquals(R.drawable.icon_success_white, shadowOf(done.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertFalse(dialog.isShowing());
	}

	/** A field of the stand-in's record of an account, read under the stand-in's lock. */
	@SuppressWarnings("unchecked")
	static <T> T onServer(int uid, String field, java.util.function.Function<Object, T> copy) throws Exception {
		// The lock on the store is held while the field is read and copied, so the copy never
		// mixes with a change the server makes at the same time.
		Object store = ChatJobsTest.serverState();
		synchronized (store) {
			Field users = store.getClass().getDeclaredField("users");
			users.setAccessible(true);
			// users maps a uid to its record, and the named field is read from that record by
			// reflection.
			Object user = ((Map<Integer, ?>) users.get(store)).get(uid);
			Field f = user.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return copy.apply(f.get(user));
		}
	}

	/** The messages the stand-in holds for an account that is not connected. */
	@SuppressWarnings("unchecked")
	static List<JSONObject> pendingFor(int uid) throws Exception {
		// Copies the pending list into a new ArrayList while the lock is still held.
		return onServer(uid, "pending", pending -> new java.util.ArrayList<>((List<JSONObject>) pending));
	}

	@Test
	public void feedbackIsAChatWithTheTeam() throws Exception {
		YueTaOptionsActivity options = options();
		host.click(options, "意见反馈");
		ChatActivity chat = host.next();
		assertEquals("暖暖团队", text(chat, R.id.name));
		host.type(chat, R.id.message, "希望加个夜间模式");
		host.click(chat, R.id.btn_send);
		// The check passes once a frame held for account 10001 has this content and comes from me;
		// checked exceptions are wrapped because the lambda cannot throw them.
		host.waitFor("the team's copy", () -> {
			try {
				for (JSONObject frame : pendingFor(10001)) {
					JSONObject data = frame.getJSONObject("data");
					if ("希望加个夜间模式".equals(data.optString("content")) && data.getInt("from_uid") == me.uid) {
						return true;
					}
				}
				return false;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void theBlacklistIsPagedAndRemovedFromOneOrSeveralAtOnce() throws Exception {
		account();
		// Fourteen accounts are blacklisted on the server before login, which is more than one
		// page of 10.
		for (int i = 0; i < 14; i++) {
			ServerClient other = ChatJobsTest.account("b" + i + tag + "@x.com", "黑" + i + tag, 1, 30.0, 104.0);
			me.request("add_black", "relation", new JSONObject().put("f_uid", other.uid));
			// Each extra account's client is closed once its blacklisting request has been made.
			other.close();
		}
		logIn();
		host.click(reopen(), "黑名单");
		BlackListActivity list = host.next();
		host.waitFor("a page of 10", () -> list.blackList.size() == 10);
		NearbyJobsTest.scrollToEnd(list.listView);
		host.waitFor("the rest", () -> list.blackList.size() == 14);

		// The long press on the first row offers one item, and choosing it removes that row both
		// locally and on the server, from 14 to 13.
		list.listView.showContextMenuForChild(ChatJobsTest.row(list.listView, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("确认解除黑名单", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.waitFor("the removal", () -> "解除成功".equals(AppHost.toast()));
		assertEquals(13, list.blackList.size());
		assertEquals(13, blacksOnServer());

		host.click(list, R.id.remove_button);
		BlackListRemoveActivity remove = host.next();
		ListView rows = remove.listView;
		// Item positions are one past the row's child index (rows 0 and 1 use positions 1 and 2),
		// and these clicks only mark the rows until complete is pressed.
		rows.performItemClick(ChatJobsTest.row(rows, 0), 1, 0);
		rows.performItemClick(ChatJobsTest.row(rows, 1), 2, 0);
		host.click(remove, R.id.complete_button);
		// Both marked rows are removed at once, so 13 becomes 11 on the server and in the list.
		host.waitFor("the removals", () -> blacksOnServer() == 11);
		assertEquals(11, remove.blackList.size());

		NearbyJobsTest.pullDown(rows);
		// Pulling down reloads only the first page of 10, and scrolling to the end fetches the one
		// remaining entry.
		host.waitFor("the first page again", () -> remove.blackList.size() == 10 && !remove.listView.isRefreshing());
		NearbyJobsTest.scrollToEnd(rows);
		host.waitFor("the next page", () -> remove.blackList.size() == 11);
		host.click(remove, R.id.title_icon);
		assertTrue(remove.isFinishing());
	}

	/** How many the stand-in holds on the account's blacklist. */
	int blacksOnServer() {
		try {
			// Counts the entries in the blacks map of the account's record, and wraps any
			// reflection failure in an AssertionError.
			return onServer(me.uid, "blacks", blacks -> ((Map<?, ?>) blacks).size());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aboutOpensFromTheSettings() throws Exception {
		host.click(options(), "关于");
		assertEquals(AboutActivity.class, host.next().getClass());
	}

	@Test
	public void loggingOutForgetsTheLoginAndOpensTheLauncher() throws Exception {
		YueTaOptionsActivity options = options();
		System.setProperty("stub.qq.openid", "QQ" + tag);
		host.click(options, R.id.bind_qq);
		System.setProperty("stub.weibo.uid", "1876543210");
		System.setProperty("stub.weibo.nick", "微博" + tag);
		System.setProperty("stub.weibo.head", head);
		host.click(options, R.id.bind_sina_weibo);
		// Waits until both bindings are stored, so that logging out has tokens to clear.
		host.waitFor("both bound", () -> AuthStore.getSinaToken(options).a() && !"".equals(AuthStore.getTencentToken(options).get(0)));

		host.click(options, "退出帐号");
		confirm();
		assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
		// Logging out sets the result to OK and clears the login token, the password, the uid and
		// both binding tokens.
		assertNull(UserInfoKeeper.getToken(options));
		assertNull(UserInfoKeeper.getPassword(options));
		assertEquals(0, UserInfoKeeper.getUid(options));
		assertEquals("", AuthStore.getTencentToken(options).get(0));
		assertFalse(AuthStore.getSinaToken(options).a());
		host.pump();
		// The message service stops once pending work has been pumped.
		assertFalse("the message queue stopped", host.serviceRunning());

		// The result is delivered to the tab host by reflection under the home tab's id and
		// request code 1003, as it would be when settings returns to that tab.
		Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
				String.class, int.class, int.class, Intent.class, android.app.ComponentCaller.class, String.class);
		dispatch.setAccessible(true);
		dispatch.invoke(tabs, "tab_Home_Activity", 1003, Activity.RESULT_OK, null, null, "ACTIVITY_RESULT");
		Activity launcher = host.next();
		// The result opens the launcher and finishes the home tab.
		assertEquals(UserShowLoginActivity.class, launcher.getClass());
		assertTrue(tabs.getLocalActivityManager().getActivity("tab_Home_Activity").isFinishing());

		host.click(launcher, "登录");
		Activity login = host.next();
		host.type(login, R.id.username, "me" + tag + "@x.com");
		host.type(login, R.id.password, "secret1");
		host.click(login, "登录");
		assertEquals(YueTaTabHome.class, host.next().getClass());
		// Logging in again stores a new token and starts the message service again.
		host.waitFor("logged in again", () -> UserInfoKeeper.getToken(launcher) != null && host.serviceRunning());
	}

	@Test
	public void ratingOpensTheMarket() throws Exception {
		host.click(options(), "给暖暖打分");
		Intent market = shadowOf(host.app()).getNextStartedActivity();
		// The view intent points at the market page of the app's own package.
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.taldatec.yueta", market.getDataString());
	}
}
