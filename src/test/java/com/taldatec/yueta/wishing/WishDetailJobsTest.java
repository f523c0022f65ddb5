/*
 * Runs the wish detail screen end to end under Robolectric. Helpers create accounts, files,
 * wishes, responses and comments directly on the server through HTTP and ServerClient, and place
 * the device at (30.0, 104.0); only then is the app logged in from the launcher. Each test reaches
 * the detail screen from the nearby list, the own-profile list or a comment notice. It then drives
 * the screen by clicks, menus and synthetic touches, and checks both the views and what the server
 * or another account's pushes report afterwards. deliverResult hands results between screens by
 * hand, and ShadowWeixinApi catches calls into the WeChat library in the test that enables it.
 */
package com.taldatec.yueta.wishing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.chat.ChatActivity;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.wishnearby.WishNearbyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** Issue 6: the wish detail's jobs, each from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WishDetailJobsTest {
	@Rule
	public AppHost host = new AppHost();

	/** Puts a file into the stand-in's file store; returns its URL. */
	static String upload(String path, byte[] body) throws Exception {
		// The path is appended to the store's base URL, so two calls with one path overwrite the
		// first file; createWish does this for each wish of the same owner.
		String url = AppHost.server().filesUrl() + path;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		// Reading the response code completes the request, and the test fails at once if the store
		// refuses the PUT.
		assertEquals(200, c.getResponseCode());
		return url;
	}

	/**
	 * Reads the whole body at the URL, as the server holds it; the tests check voice sizes with
	 * it.
	 */
	static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8x8 blank bitmap gives a small valid PNG for avatars and wish photos; PNG is
		// lossless, so the quality value has no effect.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** An account with a finished profile (nick, avatar, sex), logged in on its own connection. */
	static ServerClient person(String email, String nick, int sex) throws Exception {
		// Every account gets the same password, so later logins from the launcher or a new
		// ServerClient can reuse it.
		ServerClient c = new ServerClient().login(email, "secret1");
		// The avatar is uploaded to head/<uid>.png first, and its URL goes into the profile
		// update.
		c.request("first_update", "user", new JSONObject().put("uid", c.uid).put("nick", nick)
				.put("head_img", upload("head/" + c.uid + ".png", png())).put("sex", sex)
				.put("birth_year", "1990").put("birth_month", "1").put("birth_day", "1"));
		// The connection stays open; callers close it when only the app should use the account, or
		// keep it to read pushes.
		return c;
	}

	static int createWish(ServerClient owner, int type, String content, int recordTime) throws Exception {
		// Wishes sit at latitude 30.01, 0.01° north of the device's 30.0, which is about 1.11 km;
		// the detail shows this as a "1.xxkm" distance.
		JSONObject r = owner.request("create_wish", "wish", new JSONObject().put("sponsor_user_id", owner.uid)
				.put("type", type).put("content", content).put("image_url", upload("wish/" + owner.uid + ".png", png()))
				.put("record_time", recordTime).put("latitude", 30.01).put("longitude", 104.0));
		// The new wish's id is read from the data object of the reply.
		return r.getJSONObject("data").getInt("wish_id");
	}

	static void setPosition(AppHost host, double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// The fix goes through the shadowed LocationManager, stamped with the current time.
		shadowOf((LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Logs the app in from the launcher at (30.0, 104.0) with a finished profile. */
	static int loginApp(AppHost host, String email, String nick) throws Exception {
		ServerClient me = person(email, nick, 1);
		// The setup connection is closed before the app logs in as the same account.
		me.close();
		setPosition(host, 30.0, 104.0);
		host.loginFromLauncher(email, "secret1");
		return me.uid;
	}

	/** The list row (a direct child of the list) that shows the text. */
	static View row(ViewGroup list, String text) {
		// Looks only at direct children, which for a ListView are the rows on screen, so a row
		// scrolled out of view gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.findByText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Scrolls the list (as a finger would) until a row shows the text; that row, or null. */
	static View scrollTo(AppHost host, ListView list, String text) {
		// Selects positions 0, 1, 2 … in turn, pumping after each so the list lays out the new
		// rows, and stops as soon as a row shows the text; if none does after the last position,
		// null is returned.
		for (int i = 0; i < list.getCount() && row(list, text) == null; i++) {
			list.setSelection(i);
			host.pump();
		}
		return row(list, text);
	}

	/** Opens the wish whose row shows the text from the nearby wish list; returns the detail screen, loaded. */
	static WishDetailMyActivity openFromNearby(AppHost host, String text) {
		final ListView[] list = new ListView[1];
		// The lambda stores the list in list[0] as a side effect, and reads the list again on each
		// poll until the nearby screen exists and shows the row.
		host.waitFor("the nearby row " + text, () -> WishNearbyActivity.instance != null
				&& row(list[0] = (ListView) WishNearbyActivity.instance.findViewById(R.id.listViewNearBy), text) != null);
		row(list[0], text).performClick();
		// host.next() is the screen the row click started; loaded waits until it has its data.
		return loaded(host, host.next());
	}

	static WishDetailMyActivity loaded(AppHost host, Activity activity) {
		WishDetailMyActivity detail = (WishDetailMyActivity) activity;
		// The detail counts as loaded once loadingLayout is GONE; a started screen of another
		// class fails the cast above.
		host.waitFor("the wish detail", () -> detail.loadingLayout.getVisibility() == View.GONE);
		return detail;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the item under root that shows the text (the text itself or the clickable row holding it). */
	static void tap(AppHost host, View root, String text) {
		View v = AppHost.findByText(root, text);
		// Climbs from the view with the text to its first clickable ancestor, or stays on the view
		// if it is clickable itself.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		host.pump();
	}

	/** Opens the more menu of the detail and taps the item that shows the text. */
	static void more(AppHost host, WishDetailMyActivity detail, String item) {
		// btnDelete opens the popup menu; the item is looked up in the most recent popup window.
		host.click(detail, R.id.btnDelete);
		tap(host, shadowOf(host.app()).getLatestPopupWindow().getContentView(), item);
	}

	/** Scrolls the detail to its end and lifts the finger there; the screen checks a moment later whether it is at the bottom. */
	static void scrollToBottom(AppHost host, WishDetailMyActivity detail) {
		// ScrollView clamps the target to its largest scroll, so the child's full height always
		// lands at the end.
		detail.scrollView.scrollTo(0, detail.scrollView.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		// Only the lift of the finger is sent, at (10, 10), since the screen's check starts from
		// ACTION_UP.
		detail.scrollView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		// Advancing the main looper by 200 ms lets the delayed bottom check run, and with it any
		// load of the next comment page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Holds the comment bar's record button down for the time given, as a finger would, then lifts. */
	static void holdToRecord(AppHost host, WishDetailMyActivity detail, long millis) {
		View record = detail.findViewById(R.id.btn_record);
		int[] at = new int[2];
		int[] bar = new int[2];
		record.getLocationInWindow(at);
		detail.chatButton.getLocationInWindow(bar);
		// Touches go to chatButton, so the record button's window position minus the bar's, plus
		// half its size, gives its centre in the bar's coordinates.
		float x = at[0] - bar[0] + record.getWidth() / 2f;
		float y = at[1] - bar[1] + record.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		detail.chatButton.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The condition never holds, so this pauses for the full hold time between press and
		// release.
		host.waitFor(() -> false, millis);
		detail.chatButton.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** As the system does: the result of a finished screen goes back to the screen that asked for it. */
	static void deliverResult(AppHost host, Activity starter, Activity finished) {
		// Fails unless the detail really finished; the starter then receives the finished screen's
		// own start intent, result code and result data, and pumps to act on them.
		assertTrue(finished.isFinishing());
		shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		host.pump();
	}

	static void deleteThroughMenu(AppHost host, WishDetailMyActivity detail) {
		more(host, detail, "删除");
		// Confirms the delete in the alert the menu item raised, then waits for the screen to
		// close itself.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor("the wish to be deleted", detail::isFinishing);
		assertEquals("心愿已删除", AppHost.toast());
	}

	/** Catches what the app hands to the WeChat stand-in's sendReq. */
	@Implements(className = "com.tencent.a.b.b.b", isInAndroidSdk = false)
	public static class ShadowWeixinApi {
		/**
		 * The last request caught; it is static, so it outlives each call and each test until it
		 * is set to null.
		 */
		static com.tencent.a.b.b.d sent;

		/**
		 * Takes the place of method a on instances of the named class, records the request and
		 * reports success without calling the library.
		 */
		@Implementation
		protected boolean a(com.tencent.a.b.b.d request) {
			sent = request;
			return true;
		}
	}

	@Test
	public void openWishShowsItFromServerThenFromCache() throws Exception {
		ServerClient owner = person("owner1@x.com", "许愿人1", 2);
		// A voice wish (type 2) whose content is the URL of a 48000-byte file, with record_time 3.
		String voice = upload("wish/voice1.voc", new byte[16000 * 3]);
		int wishId = createWish(owner, 2, voice, 3);
		int[] responders = new int[6];
		// Six accounts respond in order, so responders[5] is the latest responder.
		for (int i = 0; i < 6; i++) {
			ServerClient r = person("r" + i + "@x.com", "响应" + i, 1);
			r.request("create_res_user", "wish", new JSONObject().put("uid", r.uid).put("wish_uid", owner.uid).put("wish_id", wishId));
			responders[i] = r.uid;
		}
		ServerClient commenter = person("c1@x.com", "评论人1", 1);
		// Two comments posted oldest first; the detail lists them newest first.
		for (String c : new String[] { "第一条", "第二条" }) {
			commenter.request("create_comment", "wish", new JSONObject().put("comment_user_id", commenter.uid).put("content", c)
					.put("type", 1).put("wish_id", wishId).put("uid", owner.uid));
		}
		loginApp(host, "visitor1@x.com", "访客1");

		WishDetailMyActivity detail = openFromNearby(host, "许愿人1");
		assertEquals("许愿人1", text(detail, R.id.textViewName));
		// The wish is 0.01° north of the device, about 1.11 km, so the distance must read
		// "1.xxkm".
		assertTrue(text(detail, R.id.textViewDistance).matches("1\\.\\d\\dkm"));
		assertTrue(text(detail, R.id.textViewTimeTEST).matches("\\d\\d:\\d\\d"));
		assertEquals("6", text(detail, R.id.textViewResponseCount));
		for (int id : detail.avatarIds) {
			assertTrue(detail.findViewById(id).isShown());
		}
		assertEquals(2, detail.commentListLayout.getChildCount());
		assertNotNull(AppHost.findByText(detail.commentListLayout.getChildAt(0), "第二条"));
		assertEquals("2" + detail.getString(R.string.count), text(detail, R.id.textViewComPeopleCount));
		// A voice wish hides the text content view.
		assertEquals(View.GONE, detail.findViewById(R.id.TextViewContent).getVisibility());

		detail.voicePlayer.performClick();
		// After a tap the player must reach status 2.
		host.waitFor("the voice to play", () -> detail.voicePlayer.status == 2);

		host.waitFor("the photo", () -> detail.wishImage.getDrawable() != null);
		detail.wishImage.performClick();
		host.pump();
		assertTrue(shadowOf(host.app()).getLatestPopupWindow().isShowing());
		// The photo tap shows a popup whose maxImage view is the screen's maxImageView, holding
		// the same drawable as the thumbnail.
		assertSame(detail.maxImageView, shadowOf(host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.maxImage));
		assertSame(detail.wishImage.getDrawable(), detail.maxImageView.getDrawable());

		// The first avatar opens the profile of the latest responder, responders[5].
		detail.findViewById(R.id.iconWidget01).performClick();
		Intent profile = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(responders[5], profile.getIntExtra("uuid", 0));

		// the second time the stored copy shows first: the server no longer has the wish, the responders still show
		detail.findViewById(R.id.imageViewBack).performClick();
		// The wish is removed on the server before the second open, so the six responders and the
		// fifth avatar can only come from the copy stored on the first open.
		owner.request("del_wish", "wish", new JSONObject().put("uid", owner.uid).put("wish_id", wishId));
		WishDetailMyActivity again = openFromNearby(host, "许愿人1");
		assertEquals("6", text(again, R.id.textViewResponseCount));
		assertEquals(View.VISIBLE, again.findViewById(R.id.iconWidget05).getVisibility());
	}

	@Test
	public void commentWithTextAndRecordedVoice() throws Exception {
		ServerClient owner = person("owner2@x.com", "许愿人2", 2);
		int wishId = createWish(owner, 1, "想学吉他", 0);
		loginApp(host, "visitor2@x.com", "访客2");
		WishDetailMyActivity detail = openFromNearby(host, "想学吉他");

		// Switches the comment bar to text input.
		host.click(detail, "文字");
		host.type(detail, R.id.message, "一起去吧");
		host.click(detail, "发送");
		// The new comment becomes row 0 and the count reads 1.
		assertNotNull(AppHost.findByText(detail.commentListLayout.getChildAt(0), "一起去吧"));
		assertEquals("1" + detail.getString(R.string.count), text(detail, R.id.textViewComPeopleCount));
		// The owner's open connection must get a receive_comment push within 10 s carrying the
		// text and the wish id.
		JSONObject push = owner.push("receive_comment", "wish", 10000).getJSONObject("data");
		assertEquals("一起去吧", push.getString("content"));
		assertEquals(wishId, push.getInt("wish_id"));

		host.click(detail, "语音");
		// A 3 s hold; the pushed voice comment must report record_time of at least 2 and a file of
		// at least 32000 bytes.
		holdToRecord(host, detail, 3000);
		host.waitFor("the voice comment row", () -> detail.commentListLayout.getChildCount() == 2);
		JSONObject voice = owner.push("receive_comment", "wish", 10000).getJSONObject("data");
		assertEquals(2, voice.getInt("type"));
		assertTrue(voice.getInt("record_time") >= 2);
		assertTrue(download(voice.getString("content")).length >= 2 * 16000);
		assertTrue(detail.commentListLayout.getChildAt(0).findViewById(R.id.yueTaPlayer1).isShown());
	}

	@Test
	public void commentNoticeOpensWishPagesCommentsAndOwnerDeletesOne() throws Exception {
		ServerClient mine = person("owner3@x.com", "许愿人3", 2);
		// The owner's connection is closed so the app can log in as the owner; the visitor's stays
		// open to post comments afterwards.
		int wishId = createWish(mine, 2, upload("wish/voice3.voc", new byte[16000 * 2]), 2);
		mine.close();
		ServerClient visitor = person("visitor3@x.com", "访客3", 1);
		setPosition(host, 30.0, 104.0);
		YueTaTabHome home = (YueTaTabHome) host.loginFromLauncher("owner3@x.com", "secret1");
		host.pump();
		// Twenty-one comments are posted once the app is logged in; the test waits until the local
		// store holds 21 system messages.
		for (int i = 1; i <= 21; i++) {
			visitor.request("create_comment", "wish", new JSONObject().put("comment_user_id", visitor.uid).put("content", "评论" + i)
					.put("type", 1).put("wish_id", wishId).put("uid", mine.uid));
		}
		YuetaDatabaseHelper db = YuetaDatabaseHelper.getInstance(host.app());
		host.waitFor("the comment notices", () -> db.getSystemMessages(0, 30).size() == 21);

		// The home button brings up the profile tab, whose msg button opens the notice list.
		host.click(home, R.id.homeButton);
		Activity profile = home.getLocalActivityManager().getCurrentActivity();
		host.waitFor("the notice button", () -> profile.findViewById(R.id.msg).isShown());
		host.click(profile, R.id.msg);
		Activity notices = host.next();
		ListView list = (ListView) notices.findViewById(R.id.listView1);
		host.waitFor("the notice rows", () -> list.getChildCount() > 0);
		// Tapping the first notice opens the commented wish's detail.
		list.getChildAt(0).performClick();
		WishDetailMyActivity detail = loaded(host, host.next());
		detail.voicePlayer.performClick();
		host.waitFor("the wish's voice to play", () -> detail.voicePlayer.status == 2);
		// The first page shows 20 of the 21 comments.
		assertEquals(20, detail.commentListLayout.getChildCount());

		// Reaching the bottom loads the next page, which holds only the oldest comment 评论1; the
		// count becomes 21, and the short page gives the more_empty toast.
		scrollToBottom(host, detail);
		host.waitFor("the next comment page", () -> row(detail.commentListLayout, "评论1") != null);
		assertEquals(21, detail.commentListLayout.getChildCount());
		assertEquals("21" + detail.getString(R.string.count), text(detail, R.id.textViewComPeopleCount));
		assertEquals(detail.getString(R.string.more_empty), AppHost.toast());

		View first = row(detail.commentListLayout, "评论1");
		// A long press opens a dialog whose button with id resend confirms the delete.
		first.performLongClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.resend).performClick();
		host.pump();
		assertEquals(detail.getString(R.string.delete_comment_ok), AppHost.toast());
		// the list is rebuilt on its own thread (loadComments)
		host.waitFor("the row to go", () -> row(detail.commentListLayout, "评论1") == null);
		// Polls the server until 20 comments remain and none is exactly "评论1"; the quotes keep
		// 评论10 to 评论19 and 评论21 from matching, and a failed request ends the wait as an
		// AssertionError, since the lambda cannot throw checked exceptions.
		host.waitFor("the server to drop the comment", () -> {
			try {
				JSONArray left = visitor.request("get_comment", "wish", new JSONObject().put("wish_id", wishId).put("offset", 0).put("limit", 30)).getJSONArray("data");
				return left.length() == 20 && !left.toString().contains("\"评论1\"");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void respondSendsTheGreetingOnceAndOpensTheChat() throws Exception {
		ServerClient owner = person("owner4@x.com", "许愿人4", 2);
		int wishId = createWish(owner, 1, "想吃火锅", 0);
		int me = loginApp(host, "visitor4@x.com", "访客4");
		WishDetailMyActivity detail = openFromNearby(host, "想吃火锅");

		// The 响应 item starts ChatActivity with the owner's uid and the wish id, sends the owner
		// one greeting push, and records the visitor as the only responder.
		more(host, detail, "响应");
		Intent chat = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(owner.uid, chat.getIntExtra("com.taldatec.yueta.key.to_uid", 0));
		assertEquals(wishId, chat.getIntExtra("com.taldatec.yueta.key.wish_id", 0));
		JSONObject greeting = owner.push("receive_mssage", "chat", 10000).getJSONObject("data");
		assertEquals("我在暖暖发现了你的心愿，想和你进一步聊聊", greeting.getString("content"));
		assertEquals(wishId, greeting.getInt("wish_id"));
		assertEquals(me, greeting.getInt("from_uid"));
		JSONArray responders = owner.request("get_response", "wish", new JSONObject().put("wish_id", wishId)).getJSONArray("data");
		assertEquals(1, responders.length());
		assertEquals(me, responders.getJSONObject(0).getInt("uid"));

		// A second 响应 opens the chat again, but no second greeting may reach the owner within 1.5
		// s.
		more(host, detail, "响应");
		assertEquals(ChatActivity.class.getName(), shadowOf(host.app()).getNextStartedActivity().getComponent().getClassName());
		assertNull(owner.push("receive_mssage", "chat", 1500));
	}

	@Test
	public void ownerSeesWhoRespondedAndOpensTheirProfile() throws Exception {
		ServerClient mine = person("owner5@x.com", "许愿人5", 2);
		int wishId = createWish(mine, 1, "想养只猫", 0);
		mine.close();
		// Eleven responders, and then the account with nick 响应者 as the twelfth and last.
		for (int i = 0; i < 11; i++) {
			ServerClient other = person("resp5." + i + "@x.com", "响应者" + i, 2);
			other.request("create_res_user", "wish", new JSONObject().put("uid", other.uid).put("wish_uid", mine.uid).put("wish_id", wishId));
		}
		ServerClient responder = person("resp5@x.com", "响应者", 1);
		responder.request("create_res_user", "wish", new JSONObject().put("uid", responder.uid).put("wish_uid", mine.uid).put("wish_id", wishId));
		setPosition(host, 30.0, 104.0);
		YueTaTabHome home = (YueTaTabHome) host.loginFromLauncher("owner5@x.com", "secret1");

		host.click(home, R.id.homeButton);
		Activity profile = home.getLocalActivityManager().getCurrentActivity();
		ListView wishes = (ListView) profile.findViewById(R.id.refreshlistview);
		host.waitFor("the own wish row", () -> scrollTo(host, wishes, "想养只猫") != null);
		View wishRow = row(wishes, "想养只猫");
		// The item click goes through performItemClick with the row's position, since the list's
		// item click listener is what opens the detail.
		wishes.performItemClick(wishRow, wishes.getPositionForView(wishRow), 0);
		WishDetailMyActivity detail = loaded(host, host.next());
		// The owner's own wish shows no distance, and 12 responses.
		assertEquals(View.GONE, detail.findViewById(R.id.textViewDistance).getVisibility());
		assertEquals("12", text(detail, R.id.textViewResponseCount));

		host.click(detail, R.id.imageViewMore);
		Activity people = host.next();
		assertEquals(WishResponsePeopleActivity.class, people.getClass());
		ListView list = (ListView) people.findViewById(R.id.listView1);
		// Holds only once the responder list has loaded page after page up to all 12.
		host.waitFor("all 12 responders, page after page", () -> list.getCount() == 12);
		scrollTo(host, list, "响应者").performClick();
		Intent other = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(responder.uid, other.getIntExtra("uuid", 0));
	}

	@Test
	public void reportHidesTheWishFromTheReporter() throws Exception {
		ServerClient owner = person("owner6@x.com", "许愿人6", 2);
		int wishId = createWish(owner, 1, "想去跳伞", 0);
		loginApp(host, "visitor6@x.com", "访客6");
		WishDetailMyActivity detail = openFromNearby(host, "想去跳伞");

		more(host, detail, "举报");
		Dialog report = ShadowDialog.getLatestDialog();
		// Picking a reason gives the success toast and closes the dialog at once; the server's
		// answer arrives later as a broadcast with the screen's actionReport.
		tap(host, report.getWindow().getDecorView(), "广告骚扰");
		assertEquals("举报成功", AppHost.toast());
		assertFalse(report.isShowing());
		host.waitFor("the server's answer", () -> shadowOf(host.app()).getBroadcastIntents().stream()
				.anyMatch(i -> detail.actionReport.equals(i.getAction())));
		// A fresh login as the reporter reads the nearby list from the server.
		try (ServerClient reporter = new ServerClient().login("visitor6@x.com", "secret1")) {
			String nearby = reporter.request("wish", "lbs", new JSONObject()).getJSONArray("data").toString();
			// The trailing comma makes the match exact, so, for example, wish_id 1 would not match
			// 12.
			assertFalse(nearby.contains("\"wish_id\":" + wishId + ","));
		}
	}

	@Test
	public void deleteOwnWishLeavesDetailNearbyAndHomeLists() throws Exception {
		ServerClient mine = person("owner7@x.com", "许愿人7", 2);
		int sea = createWish(mine, 1, "想去露营", 0);
		int hill = createWish(mine, 1, "想去爬山", 0);
		mine.close();
		setPosition(host, 30.0, 104.0);
		YueTaTabHome home = (YueTaTabHome) host.loginFromLauncher("owner7@x.com", "secret1");

		WishDetailMyActivity detail = openFromNearby(host, "想去露营");
		deleteThroughMenu(host, detail);
		// The finished detail's result goes to the tab host; afterwards the nearby list drops 想去露营
		// and keeps 想去爬山.
		deliverResult(host, home, detail);
		ListView nearby = (ListView) WishNearbyActivity.instance.findViewById(R.id.listViewNearBy);
		assertNull(row(nearby, "想去露营"));
		assertNotNull(row(nearby, "想去爬山"));

		host.click(home, R.id.homeButton);
		Activity profile = home.getLocalActivityManager().getCurrentActivity();
		ListView wishes = (ListView) profile.findViewById(R.id.refreshlistview);
		host.waitFor("the own wish row", () -> scrollTo(host, wishes, "想去爬山") != null);
		// scrollTo walks the whole list before returning null, so the deleted wish is absent from
		// every row.
		assertNull(scrollTo(host, wishes, "想去露营"));
		View hillRow = row(wishes, "想去爬山");
		wishes.performItemClick(hillRow, wishes.getPositionForView(hillRow), 0);
		detail = loaded(host, host.next());
		deleteThroughMenu(host, detail);
		// The second delete started from the profile screen, so the result goes back there.
		deliverResult(host, profile, detail);
		assertNull(scrollTo(host, wishes, "想去爬山"));

		ServerClient other = new ServerClient().login("other7@x.com", "secret1");
		for (int id : new int[] { sea, hill }) {
			// Another account asking for either deleted wish must get code 201.
			assertEquals(201, other.request("get_wishdetail", "wish", new JSONObject().put("wish_id", id)).getInt("code"));
		}
	}

	@Test
	@Config(shadows = ShadowWeixinApi.class, instrumentedPackages = "com.tencent.a.b.b")
	public void shareToWeChatFriendsAndMoments() throws Exception {
		ServerClient owner = person("owner8@x.com", "许愿人8", 2);
		createWish(owner, 1, "想看极光", 0);
		loginApp(host, "visitor8@x.com", "访客8");
		// Installing a package named com.tencent.mm makes the package manager report WeChat as
		// present.
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(host.app().getPackageManager()).installPackage(weixin);
		WishDetailMyActivity detail = openFromNearby(host, "想看极光");

		// The two menu items must hand over different requests: c is 0 and then 1, and b.b is the
		// title naming the owner and then the share_weixin_context string.
		more(host, detail, "分享给微信好友");
		assertEquals(0, ShadowWeixinApi.sent.c);
		assertEquals("分享许愿人8的心愿", ShadowWeixinApi.sent.b.b);
		more(host, detail, "分享到朋友圈");
		assertEquals(1, ShadowWeixinApi.sent.c);
		assertEquals(detail.getString(R.string.share_weixin_context), ShadowWeixinApi.sent.b.b);

		// WeChat is removed from both the package manager and the stub.weixin.installed property;
		// finally clears the property so no later test inherits it.
		shadowOf(host.app().getPackageManager()).removePackage("com.tencent.mm");
		System.setProperty("stub.weixin.installed", "false");
		try {
			ShadowWeixinApi.sent = null;
			// With WeChat absent, an alert with this title appears and no request reaches the
			// shadow.
			more(host, detail, "分享到朋友圈");
			assertEquals("您的手机没有安装微信", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			assertNull(ShadowWeixinApi.sent);
		} finally {
			System.clearProperty("stub.weixin.installed");
		}
	}
}
