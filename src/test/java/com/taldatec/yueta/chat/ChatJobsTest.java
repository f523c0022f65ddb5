/*
 * Drives the chat screens end to end under Robolectric. Every test first creates two new accounts
 * that follow each other on the server AppHost runs, then logs the app in as one of them from the
 * launcher. Most tests have the other person, a ServerClient, write first and open the chat from
 * the latest list. The tests then cover text with faces, voice, pictures, locations, links,
 * failure and resend, and blacklisting, checking both the app's list rows and the pushes the other
 * side receives.
 */
package com.taldatec.yueta.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.taldatec.widget.PullToRefreshListView;
import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.contact.ContactActivity;
import com.taldatec.yueta.model.ChatMessage;
import com.taldatec.yueta.model.MessageState;
import com.taldatec.yueta.options.BlackListActivity;
import com.taldatec.yueta.widget.ChatBtnWidget;
import com.taldatec.yueta.widget.YueTaPlayer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 8, jobs 1-5: chatting with a second person (a ServerClient connection) from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h900dp")
public class ChatJobsTest {
	@Rule
	public AppHost host = new AppHost();

	/**
	 * The second person's open connection; her pushes are read and her messages sent through it.
	 */
	private ServerClient her;
	private String herNick;
	/**
	 * The app user's uid, needed as to_uid when she writes.
	 */
	private int myUid;
	/**
	 * The YueTaTabHome screen opened by the login; its tabs are reached through its local activity
	 * manager.
	 */
	private Activity home;
	private ContactActivity contacts;

	@Test
	public void textWithFacesIsSentReadAndAnswered() throws Exception {
		// Row 0 of the chat list holds her opening line, so this test's own messages start at row
		// 1.
		ChatActivity chat = openChatWithHer("在吗");
		assertNotNull("opening the chat tells her it is read", her.push("change_message_read", "chat", 5000));
		ListView rows = chat.findViewById(R.id.chat_list);
		// The field is first filled with 250 characters, so the replace below swaps out the whole
		// text.
		host.type(chat, R.id.message, "长".repeat(250));
		EditText input = chat.findViewById(R.id.message);
		input.getText().replace(0, input.length(), "好的"); // a full field selected and typed over
		// Opens the face panel; the first face appends its code [/OK] to the text, as the next
		// assertion checks.
		host.click(chat, R.id.btn_switch_exp_text);
		host.click(chat, R.id.emotion_face01);
		assertEquals("好的[/OK]", ((TextView) chat.findViewById(R.id.message)).getText().toString());
		// Holding the server's store lock keeps it from answering, so the message is still Sending
		// when checked. The lock is released before the wait below.
		synchronized (serverState()) {
			host.click(chat, R.id.btn_send);
			assertEquals(MessageState.Sending, message(rows, 1).getState());
			// The state mark is hidden while sending.
			assertEquals(View.INVISIBLE, row(rows, 1).findViewById(R.id.state).getVisibility());
		}
		// The state becomes NotRead once the server has accepted the message, and the row shows
		// the unread mark.
		host.waitFor("sent", () -> message(rows, 1).getState() == MessageState.NotRead);
		assertEquals(R.drawable.mark_unread, mark(rows, 1));
		CharSequence shown = ((TextView) row(rows, 1).findViewById(R.id.text)).getText();
		// The face code is drawn as exactly one ImageSpan in the shown text.
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
		JSONObject got = her.push("receive_mssage", "chat", 5000);
		assertEquals("好的[/OK]", got.getJSONObject("data").getString("content"));

		// She reports having read the chat, which turns my mark to read.
		her.request("notify_message_read", "chat", new JSONObject().put("my_uid", her.uid).put("to_uid", myUid));
		host.waitFor("read", () -> mark(rows, 1) == R.drawable.mark_read);

		send(her, myUid, "收到", 1);
		// Her answer lands as row 2 while the chat is open.
		host.waitFor("her answer in the open chat", () -> rows.getCount() == 3);
		assertEquals("收到", ((TextView) row(rows, 2).findViewById(R.id.text)).getText().toString());
		assertNotNull("seen at once", her.push("change_message_read", "chat", 5000));

		// Leaving the chat and reporting an empty task list puts the app in the background. Her
		// next line then raises a notification instead of a row.
		host.click(chat, "返回");
		background();
		send(her, myUid, "晚安", 1);
		NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		host.waitFor("a notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification text is her nick, a colon and the message.
		assertEquals(herNick + ": 晚安", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		ListView latest = (ListView) find(contacts.getWindow().getDecorView(), ListView.class);
		// The latest list on the contacts tab shows an unread count of 1.
		host.waitFor("the unread badge", () -> texts(latest).contains("1"));
		// Firing the notification's intent starts the chat with her again.
		n.contentIntent.send();
		ChatActivity again = host.next();
		assertEquals(herNick, ((TextView) again.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void aRecordedVoiceMessageIsUploadedAndPlaysOnBothSides() throws Exception {
		ChatActivity chat = openChatWithHer("在吗");
		ListView rows = chat.findViewById(R.id.chat_list);
		// Switches the bar to voice mode, which shows the record panel.
		host.click(chat, R.id.btn_audio);
		View record = chat.findViewById(R.id.btn_record);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.container_record_audio).getVisibility());
		touch(chat, record, MotionEvent.ACTION_DOWN);
		// Holds the record button for three seconds in 100 ms steps. Both real time and looper
		// time advance, so the recorder and the UI timers move together.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		touch(chat, record, MotionEvent.ACTION_UP);
		// Two rows: her opening line plus the voice message.
		host.waitFor("the voice message sent", () -> rows.getCount() == 2 && message(rows, 1).getState() == MessageState.NotRead);
		JSONObject data = her.push("receive_mssage", "chat", 5000).getJSONObject("data");
		// msg_type 3 marks voice, the same type she uses for her own voice message below.
		assertEquals(3, data.getInt("msg_type"));
		assertTrue(data.getInt("record_time") >= 2);
		// The content is the uploaded file's URL, and fetching it must return bytes.
		assertEquals(message(rows, 1).getContent(), data.getString("content"));
		assertTrue(get(data.getString("content")).length > 0);
		YueTaPlayer mine = row(rows, 1).findViewById(R.id.player);
		mine.performClick();
		// The wait below names status 2 as playing.
		host.waitFor("my voice playing", () -> mine.status == 2);

		// A zero-filled file of 48000 bytes is uploaded by PUT and sent as her voice message.
		byte[] voice = new byte[16000 * 3];
		String url = AppHost.server().filesUrl() + "chat/her" + her.uid + ".voc";
		put(url, voice);
		her.request("send_message_p2p", "chat", new JSONObject().put("from_uid", her.uid).put("to_uid", myUid)
				.put("content", url).put("msg_type", 3).put("record_time", 3).put("gateway", 1));
		host.waitFor("her voice message", () -> rows.getCount() == 3);
		YueTaPlayer hers = row(rows, 2).findViewById(R.id.player);
		// Her player stays at 0 until tapped and reaches 2 only after the file is fetched.
		assertEquals(0, hers.status);
		hers.performClick();
		host.waitFor("her voice downloaded and playing", () -> hers.status == 2);
	}

	@Test
	public void picturesFromTheAlbumAndCameraAreUploadedAndOpenFull() throws Exception {
		ChatActivity chat = openChatWithHer("在吗");
		ListView rows = chat.findViewById(R.id.chat_list);
		// The album pick is answered by a content provider registered for the authority media. It
		// returns this file's path for any query, so the app reads the 1000×800 jpeg.
		File album = new File(host.app().getExternalFilesDir(null), "album.jpg");
		Files.write(album.toPath(), jpeg(1000, 800));
		Uri picked = Uri.parse("content://media/external/images/media/7");
		MediaStoreStandIn.path = album.getAbsolutePath();
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		sendMenu(chat, R.id.btn_send_picture);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick result carries only the content Uri; the app resolves it through the provider
		// above.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		host.waitFor("the picture sent", () -> rows.getCount() == 2 && message(rows, 1).getState() == MessageState.NotRead);
		// The content is the thumbnail URL and the full URL joined by a bar, which split must
		// escape because it takes a regex.
		String[] urls = her.push("receive_mssage", "chat", 5000).getJSONObject("data").getString("content").split("\\|");
		// The 1000-wide album picture arrives as a 120-wide thumbnail and a 640-wide copy.
		assertEquals(120, size(get(urls[0]))[0]);
		assertEquals(640, size(get(urls[1]))[0]);
		row(rows, 1).findViewById(R.id.img).performClick();
		Activity full = host.next();
		assertEquals(ViewFullPictureActivity.class, full.getClass());
		host.click(full, R.id.cover_Photo);

		sendMenu(chat, R.id.btn_send_camera);
		ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The app names the output file in EXTRA_OUTPUT. The test writes a 300×400 photo there
		// itself and returns RESULT_OK with no data.
		File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), jpeg(300, 400));
		shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null);
		host.waitFor("the photo sent", () -> rows.getCount() == 3 && message(rows, 2).getState() == MessageState.NotRead);
		urls = her.push("receive_mssage", "chat", 5000).getJSONObject("data").getString("content").split("\\|");
		// For the 300×400 photo the widths are 90 and 300, so the full copy is not enlarged to
		// 640.
		assertEquals(90, size(get(urls[0]))[0]);
		assertEquals(300, size(get(urls[1]))[0]);

		// She uploads both sizes first, then sends type 2 with thumb|big as content, in the same
		// form the app sends.
		String thumb = AppHost.server().filesUrl() + "chat/" + her.uid + "_s.jpg";
		String big = AppHost.server().filesUrl() + "chat/" + her.uid + ".jpg";
		put(thumb, jpeg(120, 90));
		put(big, jpeg(640, 480));
		send(her, myUid, thumb + "|" + big, 2);
		host.waitFor("her picture", () -> rows.getCount() == 4);
		row(rows, 3).findViewById(R.id.img).performClick();
		Activity hers = host.next();
		// The full screen counts the download to 100% and then hides its loading layer.
		host.waitFor("the full picture loaded", () -> "100%".equals(((TextView) hers.findViewById(R.id.filesize)).getText().toString()));
		assertEquals(View.GONE, hers.findViewById(R.id.loadinglayout).getVisibility());
	}

	@Test
	public void aLocationPickedOnTheMapIsSentAndOpensTheMap() throws Exception {
		ChatActivity chat = openChatWithHer("在吗");
		ListView rows = chat.findViewById(R.id.chat_list);
		sendMenu(chat, R.id.btn_send_location);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// The map screen is opened with state send to pick a place; a tap on a sent row opens it
		// with state receive instead.
		assertEquals("send", pick.intent.getStringExtra("state"));
		// Started by hand because it was a for-result start; the map's result is handed back to
		// the chat the same way.
		Activity map = host.start(pick.intent);
		TextView address = map.findViewById(R.id.popview_address);
		host.waitFor("the address", () -> address.getVisibility() == View.VISIBLE);
		String place = address.getText().toString();
		host.click(map, "发送");
		shadowOf(chat).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		host.waitFor("the location sent", () -> rows.getCount() == 2 && message(rows, 1).getState() == MessageState.NotRead);
		assertEquals(place, ((TextView) row(rows, 1).findViewById(R.id.address_text)).getText().toString());
		JSONObject data = her.push("receive_mssage", "chat", 5000).getJSONObject("data");
		assertEquals(4, data.getInt("msg_type"));
		// The content ends with the shown address; its first two bar-separated fields are latitude
		// and longitude, checked against the map centre below.
		assertTrue(data.getString("content").endsWith("|" + place));

		row(rows, 1).findViewById(R.id.address).performClick();
		Activity shown = host.next();
		assertEquals("receive", shown.getIntent().getStringExtra("state"));
		assertEquals(place, ((TextView) shown.findViewById(R.id.popview_address)).getText().toString());
		String[] sent = data.getString("content").split("\\|");
		com.baidu.mapapi.MapView mapView = shown.findViewById(R.id.location_bmapsView);
		// The pixel in the middle of the map view, converted back to degrees, must match the sent
		// point within 1e-5.
		com.baidu.mapapi.GeoPoint centre = mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
		assertEquals(Double.parseDouble(sent[0]), centre.getLatitudeE6() / 1e6, 1e-5);
		assertEquals(Double.parseDouble(sent[1]), centre.getLongitudeE6() / 1e6, 1e-5);
	}

	@Test
	public void unansweredMessagesFailAndOfferResendDeleteCancel() throws Exception {
		ChatActivity chat = openChatWithHer("在吗");
		ListView rows = chat.findViewById(R.id.chat_list);
		// Under the lock neither message gets an answer. Then 121 seconds of looper time pass, and
		// by then both rows must show the fail mark.
		synchronized (serverState()) {
			host.type(chat, R.id.message, "一");
			host.click(chat, R.id.btn_send_text);
			host.type(chat, R.id.message, "二");
			host.click(chat, R.id.btn_send_text);
			assertEquals(MessageState.Sending, message(rows, 2).getState());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
			assertEquals(R.drawable.mark_fail, mark(rows, 1));
			assertEquals(R.drawable.mark_fail, mark(rows, 2));

			// Tapping a failed row opens a dialog. 取消 keeps all three rows, 删除 removes 一 so 二
			// moves up to row 1, and 重新发送 puts 二 back into Sending.
			rows.performItemClick(row(rows, 1), 1, 1);
			clickInDialog("取消");
			assertEquals(3, rows.getCount());
			rows.performItemClick(row(rows, 1), 1, 1);
			clickInDialog("删除");
			assertEquals(2, rows.getCount());
			assertEquals("二", ((TextView) row(rows, 1).findViewById(R.id.text)).getText().toString());
			rows.performItemClick(row(rows, 1), 1, 1);
			clickInDialog("重新发送");
			assertEquals(MessageState.Sending, message(rows, 1).getState());
		}
		// Once the lock is released the resent message is accepted, and the count stays at 2, so
		// resending does not add a row.
		host.waitFor("resent", () -> message(rows, 1).getState() == MessageState.NotRead);
		assertEquals(2, rows.getCount());
	}

	@Test
	public void aLinkOpensTheWarningThenTheBrowser() throws Exception {
		String page = AppHost.server().filesUrl() + "page.html";
		ChatActivity chat = openChatWithHer("看看 " + page);
		ListView rows = chat.findViewById(R.id.chat_list);
		TextView text = row(rows, 0).findViewById(R.id.text);
		// A touch down on the link text opens the warning screen that shows the address.
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Activity warning = host.next();
		assertEquals(ChatWarningActivity.class, warning.getClass());
		assertEquals(page, ((TextView) warning.findViewById(R.id.website)).getText().toString());
		host.click(warning, R.id.btn_continue);
		ChatAccessWebsiteActivity browser = host.next();
		WebView web = browser.findViewById(R.id.webView);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// The WebView does not really load anything here, so the test feeds the history entry,
		// title and full progress itself.
		shadowOf(web).pushEntryToHistory(page);
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "第一页");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("第一页", ((TextView) browser.findViewById(R.id.webtitle)).getText().toString());
		assertEquals(View.GONE, browser.findViewById(R.id.loading_container).getVisibility());

		String next = AppHost.server().filesUrl() + "next.html";
		// The app keeps following links in its own WebView: the override returns true and loads
		// the page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(next);
		// With two history entries, back is enabled. After going back, forward is enabled and back
		// is not; after going forward, forward is disabled again.
		assertTrue(browser.findViewById(R.id.prepage).isClickable());
		host.click(browser, R.id.prepage);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(browser.findViewById(R.id.nextpage).isClickable());
		assertFalse(browser.findViewById(R.id.prepage).isClickable());
		host.click(browser, R.id.nextpage);
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		assertFalse(browser.findViewById(R.id.nextpage).isClickable());
		host.click(browser, "刷新");
		assertEquals(1, shadowOf(web).getReloadInvocations());
		host.click(browser, "关闭");
		assertTrue(browser.isFinishing());
	}

	@Test
	public void blacklistingTheChatPartner() throws Exception {
		ChatActivity chat = openChatWithHer("在吗");
		// find matches the exact class, so the ListView search finds the latest list and not the
		// follow list, which is a PullToRefreshListView.
		View latest = find(contacts.getWindow().getDecorView(), ListView.class);
		View follows = find(contacts.getWindow().getDecorView(), PullToRefreshListView.class);
		host.waitFor("her on my latest and follow lists", () -> texts(latest).contains(herNick) && texts(follows).contains(herNick));
		host.click(chat, "拉黑");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity blacklist = host.next();
		assertEquals(BlackListActivity.class, blacklist.getClass());
		assertEquals("拉黑成功", AppHost.toast());
		// The server refuses her next message with code 232, and both of my lists drop her.
		assertEquals(232, send(her, myUid, "还在吗", 1).getInt("code"));
		assertFalse(texts(latest).contains(herNick));
		assertFalse(texts(follows).contains(herNick));
	}

	@Test
	public void theOfficialAccountCannotBeBlacklisted() throws Exception {
		logInAsFriends();
		host.click(home, R.id.homeButton);
		// The profile tab's activity, looked up by its tab id after the tab button opened it.
		Activity profile = ((YueTaTabHome) home).getLocalActivityManager().getActivity("tab_Home_Activity");
		profile.findViewById(R.id.set).performClick();
		host.pump();
		Activity options = host.next();
		host.click(options, "意见反馈");
		ChatActivity chat = host.next();
		assertEquals("暖暖团队", ((TextView) chat.findViewById(R.id.name)).getText().toString());
		// The blacklist button is hidden for this chat, yet calling its handler directly still
		// only shows a refusal toast.
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.right_button).getVisibility());
		chat.onBtnAddToBlackListClick(chat.findViewById(R.id.right_button));
		assertEquals("抱歉, 星辰团队不能被拉黑", AppHost.toast());
	}

	// ------------------------------------------------------------------ helpers

	/** She writes first; her line shows on my latest list, and a tap on it opens our chat. */
	private ChatActivity openChatWithHer(String line) throws Exception {
		logInAsFriends();
		ListView latest = (ListView) find(contacts.getWindow().getDecorView(), ListView.class);
		// The contacts screen is reported as the top activity before she writes.
		host.foreground(contacts.getClass());
		send(her, myUid, line, 1);
		host.waitFor("her line on the latest list", () -> texts(latest).contains(line));
		// Her line is the only one on the list, so row 0 is tapped.
		latest.performItemClick(latest.getChildAt(0), 0, 0);
		ChatActivity chat = host.next();
		host.foreground(chat.getClass());
		return chat;
	}

	/** Me and her (a second connection) follow each other; I log in from the launcher and open the 消息 tab. */
	private ContactActivity logInAsFriends() throws Exception {
		// A base-36 tag keeps emails and nicks apart across tests on the same server. For example,
		// nanoTime modulo 10^8 of 12345678 gives 7clzi.
		String tag = Long.toString(System.nanoTime() % 100000000L, 36);
		ServerClient me = account("me" + tag + "@x.com", "明" + tag, 1, 30.0, 104.0);
		herNick = "红" + tag;
		// She stands 0.009 degrees north of me, about 1 km, with the other sex value.
		her = account("her" + tag + "@x.com", herNick, 2, 30.009, 104.0);
		me.request("add_follow", "relation", new JSONObject().put("f_uid", her.uid));
		her.request("add_follow", "relation", new JSONObject().put("f_uid", me.uid));
		myUid = me.uid;
		// My socket is closed and the app logs in as the same account from the launcher.
		me.close();
		home = host.loginFromLauncher("me" + tag + "@x.com", "secret1");
		host.click(home, R.id.contactButton);
		contacts = (ContactActivity) ((YueTaTabHome) home).getLocalActivityManager().getActivity("tab_Contact_Activity");
		return contacts;
	}

	/**
	 * Registers or logs in with password secret1, uploads a 64×64 head picture and sets nick, sex,
	 * head and position.
	 */
	public static ServerClient account(String email, String nick, int sex, double lat, double lng) throws Exception {
		ServerClient c = new ServerClient().login(email, "secret1");
		String head = AppHost.server().filesUrl() + "head/" + c.uid + ".jpg";
		put(head, jpeg(64, 64));
		c.request("update", "user", new JSONObject().put("nick", nick).put("sex", sex).put("head_img", head)
				.put("latitude", lat).put("longitude", lng));
		return c;
	}

	/**
	 * Returns the server's reply so a caller can check its code, as the blacklist test does.
	 */
	public static JSONObject send(ServerClient from, int to, String content, int type) throws Exception {
		return from.request("send_message_p2p", "chat", new JSONObject().put("from_uid", from.uid).put("to_uid", to)
				.put("content", content).put("msg_type", type).put("record_time", 0).put("gateway", 1));
	}

	/** A finger on the view, as the window hands it to the chat bar. */
	static void touch(Activity chat, View target, int action) {
		ChatBtnWidget bar = chat.findViewById(R.id.bottom_bar);
		int[] at = new int[2];
		int[] base = new int[2];
		target.getLocationInWindow(at);
		bar.getLocationInWindow(base);
		// Coordinates are relative to the bar, at the target's centre. For example, a 60×60 target
		// at (300,850) under a bar at (0,820) gives (330,60).
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] - base[0] + target.getWidth() / 2,
				at[1] - base[1] + target.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The "+" menu of the chat bar, then one of its entries. */
	void sendMenu(Activity chat, int entry) {
		host.click(chat, R.id.btn_send_resource);
		// The "+" menu opens as the app's latest popup window, and its entry is clicked inside
		// that popup.
		PopupWindow popup = shadowOf(host.app()).getLatestPopupWindow();
		popup.getContentView().findViewById(entry).performClick();
		host.pump();
	}

	public static byte[] jpeg(int w, int h) throws Exception {
		// A new image is all zero, so this encodes a black picture of the given size.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	static int[] size(byte[] jpeg) throws Exception {
		java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(jpeg));
		return new int[] { image.getWidth(), image.getHeight() };
	}

	static byte[] get(String url) throws Exception {
		try (java.io.InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The system's media store: the album's picture under any id. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Set by the test before the provider is registered.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The Uri, projection and selection are ignored; every query returns one row with just
			// the DATA column.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		/**
		 * The other operations do nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	public static void put(String url, byte[] bytes) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.getOutputStream().write(bytes);
		// Anything other than 200 from the file server fails the test.
		assertEquals(200, c.getResponseCode());
	}

	void background() {
		// An empty task list tells the app that none of its screens is in front.
		shadowOf((ActivityManager) host.app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
	}

	public static void clickInDialog(String text) {
		View v = AppHost.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		// Climbs from the label to the nearest clickable ancestor, since the label itself may not
		// take clicks.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stand-in answers under this lock: held, it answers nothing. */
	public static Object serverState() throws Exception {
		// Read by reflection from the server's private store field.
		java.lang.reflect.Field f = server.ServerStandIn.class.getDeclaredField("store");
		f.setAccessible(true);
		return f.get(AppHost.server());
	}

	/** Item i as the list shows it after the next frame (scrolled to when out of sight). */
	public static View row(ListView rows, int item) {
		// Header views shift positions, so with one header item 1 is list position 2.
		int i = item + rows.getHeaderViewsCount();
		// 50 ms of looper time lets pending layout run before positions are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		if (i < rows.getFirstVisiblePosition() || i > rows.getLastVisiblePosition()) {
			rows.setSelection(i);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// The child index is the position minus the first visible one; for example, position 5
		// with first visible 3 is child 2.
		return rows.getChildAt(i - rows.getFirstVisiblePosition());
	}

	static ChatMessage message(ListView rows, int i) {
		// Each row's tag holds the ChatMessage it shows.
		return (ChatMessage) row(rows, i).getTag();
	}

	static int mark(ListView rows, int i) {
		ImageView state = row(rows, i).findViewById(R.id.state);
		// Returns 0 when the mark has no drawable, otherwise the resource id the drawable was
		// created from.
		return state.getDrawable() == null ? 0 : shadowOf(state.getDrawable()).getCreatedFromResId();
	}

	public static View find(View v, Class<?> type) {
		// The match is on the exact class, so subclasses are not found. The search is depth first
		// and the first hit wins.
		View found = v.getClass() == type ? v : null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found = find(((ViewGroup) v).getChildAt(i), type);
		}
		return found;
	}

	/** The texts shown under v. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		// A hidden view is skipped together with all of its children.
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}
}
