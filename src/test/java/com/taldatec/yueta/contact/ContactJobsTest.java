/*
 * Drives the contacts tab end to end against a server reached through the ServerClient helpers of
 * ChatJobsTest. Accounts, follows and messages are set up by server calls. Then logIn signs the
 * app in from the launcher, and openContacts reaches ContactActivity inside YueTaTabHome, so logIn
 * must run before openContacts. The tests cover the latest-conversation list, greetings, the
 * follows/fans/friends pages with paging and pull-to-refresh, and the badges raised by relation
 * pushes. Each account name carries the per-instance tag so runs do not collide, and host.waitFor
 * waits on a labelled condition wherever the app answers asynchronously.
 */
package com.taldatec.yueta.contact;

import static com.taldatec.yueta.chat.ChatJobsTest.account;
import static com.taldatec.yueta.chat.ChatJobsTest.row;
import static com.taldatec.yueta.chat.ChatJobsTest.send;
import static com.taldatec.yueta.chat.ChatJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.chat.ChatActivity;
import com.taldatec.yueta.chat.ChatJobsTest;
import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.util.DistanceFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Issue 8, jobs 6-7: the 消息 tab (latest conversations, greetings, relation lists) and relation pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h900dp")
public class ContactJobsTest {
	@Rule
	public AppHost host = new AppHost();

	/**
	 * A short base-36 suffix from the clock, added to every email and nick in the test.
	 */
	private final String tag = Long.toString(System.nanoTime() % 100000000L, 36);
	/**
	 * me is my account's own server connection, used only for setup; logIn closes it after saving
	 * myUid, and home is set there for the later steps.
	 */
	private ServerClient me;
	private int myUid;
	private YueTaTabHome home;

	@Test
	public void latestConversationsShowSummaryDistanceTimeAndUnread() throws Exception {
		me = account("me" + tag + "@x.com", "明" + tag, 1, 30.0, 104.0);
		ServerClient a = friend("a", "甲");
		ServerClient b = friend("b", "乙");
		// Going offline before the sends makes the server hold both messages until login.
		offline();
		send(a, me.uid, "你好", 1);
		// A location message, type 4, whose third field gives its summary text; b then moves, so
		// the distance shown must come from the distance/lbs lookup.
		send(b, me.uid, "30.02|104.0|春熙路", 4);
		logIn();
		host.waitFor("both messages, held while I was away, stored", () -> unreadWith(a) == 1 && unreadWith(b) == 1);
		b.request("update", "user", new JSONObject().put("latitude", 31.0).put("longitude", 104.0));
		double moved = a.request("distance", "lbs", new JSONObject().put("uid", myUid)
				.put("uid_array", new JSONArray().put(String.valueOf(b.uid)))).getJSONArray("data").getDouble(0);

		ContactActivity contacts = openContacts();
		host.click(contacts, R.id.tab_contact_latest);
		ListView latest = contacts.latestListView;
		// Row 0 is b's conversation, the latest one, and is read only after the looked-up distance
		// appears in it.
		host.waitFor("b's distance from distance/lbs", () -> texts(row(latest, 0)).contains(DistanceFormatter.format((float) moved)));
		List<String> top = texts(row(latest, 0));
		// Row 0 shows b's nick, the location summary and an unread count of 1, and its time is
		// today's clock as a space followed by HH:mm.
		assertTrue(top.toString(), top.contains("乙" + tag) && top.contains("位置: 春熙路") && top.contains("1"));
		assertTrue("today's clock", ((TextView) row(latest, 0).findViewById(R.id.time)).getText().toString().matches(" \\d\\d:\\d\\d"));
		assertTrue(texts(row(latest, 1)).containsAll(List.of("甲" + tag, "你好", "1")));

		// The long-press dialog's R.id.resend button deletes a's conversation, leaving one row and
		// clearing a's unread count.
		longPress(latest, 1);
		View delete = ShadowDialog.getLatestDialog().findViewById(R.id.resend);
		delete.performClick();
		host.pump();
		assertEquals(1, latest.getAdapter().getCount());
		assertEquals(0, unreadWith(a));

		// The avatar opens HomeActivity with b's uid under "uuid"; a click on the row opens the
		// chat titled with b's nick.
		row(latest, 0).findViewById(R.id.icon).performClick();
		Intent profile = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(b.uid, profile.getIntExtra("uuid", 0));
		latest.performItemClick(row(latest, 0), 0, 0);
		ChatActivity chat = host.next();
		assertEquals("乙" + tag, ((TextView) chat.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void greetingsOpenDeleteAndClear() throws Exception {
		// Neither c nor d is followed by me, so their messages arrive as greetings; d's goes
		// through send_message_p2p with gateway 2 and a wish_id.
		me = account("me" + tag + "@x.com", "明" + tag, 2, 30.0, 104.0);
		ServerClient c = account("c" + tag + "@x.com", "丙" + tag, 1, 30.01, 104.0);
		ServerClient d = account("d" + tag + "@x.com", "丁" + tag, 1, 30.01, 104.0);
		logIn();
		send(c, myUid, "你好", 1);
		host.waitFor("c's greeting stored", () -> unreadWith(c) == 1);
		d.request("send_message_p2p", "chat", new JSONObject().put("from_uid", d.uid).put("to_uid", myUid)
				.put("content", "我也想去").put("msg_type", 1).put("gateway", 2).put("wish_id", 1));
		host.waitFor("both greetings stored", () -> unreadWith(c) == 1 && unreadWith(d) == 1);
		ContactActivity contacts = openContacts();
		host.click(contacts, R.id.tab_contact_latest);
		ListView latest = contacts.latestListView;
		// The latest list folds both greetings into one entry at row 0, with count 2 and a line
		// naming c.
		host.waitFor("the greeting entry", () -> texts(row(latest, 0)).contains("有2个人向你打招呼"));
		List<String> entry = texts(row(latest, 0));
		assertTrue(entry.toString(), entry.contains("2") && entry.contains("丙" + tag + "向你打了个招呼"));

		latest.performItemClick(row(latest, 0), 0, 0);
		// The greeting list puts d's wish response first and c's greeting second; clicking row 1
		// opens a chat addressed to c's uid.
		GreetActivity greet = host.next();
		ListView list = greet.findViewById(R.id.list);
		assertTrue(texts(row(list, 0)).contains("丁" + tag + "响应了你的心愿"));
		assertTrue(texts(row(list, 1)).contains("丙" + tag + "向你打了个招呼"));
		list.performItemClick(row(list, 1), 1, 1);
		ChatActivity chat = host.next();
		assertEquals(c.uid, chat.getIntent().getIntExtra("com.taldatec.yueta.key.to_uid", 0));
		host.click(chat, "返回");

		// The first item of the long-press menu deletes c's greeting; then clearing with the
		// positive button empties the list to its empty-row text.
		longPress(list, 1);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(0);
		host.pump();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(row(list, 0)).contains("丁" + tag + "响应了你的心愿"));
		host.click(greet, "清空");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
		assertTrue(texts(row(list, 0)).contains("暂时还没有消息"));
		host.click(greet, "返回");
		// Only once home resumes does the latest list drop the greeting entry.
		comeBack(home);
		host.waitFor("the entry gone", () -> !texts(latest).toString().contains("打招呼"));
	}

	@Test
	public void followsFansAndFriendsPageRefreshAndAreRemembered() throws Exception {
		me = account("me" + tag + "@x.com", "明" + tag, 1, 30.0, 104.0);
		friend("f", "甲");
		ServerClient x = account("x" + tag + "@x.com", "戊" + tag, 2, 30.01, 104.0);
		me.request("add_follow", "relation", new JSONObject().put("f_uid", x.uid));
		for (int i = 0; i < 11; i++) {
			account("fan" + i + tag + "@x.com", "粉" + i + tag, 2, 30.0, 104.0)
					.request("add_follow", "relation", new JSONObject().put("f_uid", me.uid));
		}
		logIn();
		ContactActivity contacts = openContacts();
		ListView list = contacts.contactListView;
		// items ignores header and footer rows, so it counts only loaded people.
		host.waitFor("my follows", () -> items(list) == 2 && texts(contacts.findViewById(R.id.tab_contact_other)).contains("关注(2)"));
		assertTrue(texts(list).containsAll(List.of("甲" + tag, "戊" + tag)));

		host.click(contacts, R.id.tab_contact_other);
		PopupWindow popup = shadowOf(host.app()).getLatestPopupWindow();
		List<String> totals = texts(popup.getContentView());
		assertTrue(totals.toString(), totals.containsAll(List.of("关注(2)", "粉丝(12)", "好友(1)")));
		popup.getContentView().findViewById(R.id.fans).performClick();
		// Fans load 10 to a page: scrolling to the end loads the remaining 2, and a further scroll
		// shows the no-more footer.
		host.waitFor("the first page of fans", () -> items(list) == 10);
		scrollToEnd(list);
		host.waitFor("the second page", () -> items(list) == 12);
		scrollToEnd(list);
		assertTrue(texts(list).contains("没有更多"));

		account("fan12" + tag + "@x.com", "粉12" + tag, 2, 30.0, 104.0)
				.request("add_follow", "relation", new JSONObject().put("f_uid", myUid));
		// A thirteenth fan follows me; pulling down reloads from the first page, 10 rows with the
		// new fan on top.
		pullDown(list);
		host.waitFor("refreshed from the first page", () -> items(list) == 10
				&& texts(row(list, 0)).contains("粉12" + tag));
		row(list, 0).performClick();
		Intent profile = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), profile.getComponent().getClassName());

		host.click(home, R.id.homeButton);
		// After going home and logging in again, the fans list with its total of 13 comes back, so
		// the chosen list is remembered.
		YueTaTabHome restarted = (YueTaTabHome) host.loginFromLauncher("me" + tag + "@x.com", "secret1");
		host.click(restarted, R.id.contactButton);
		ContactActivity shown = (ContactActivity) restarted.getLocalActivityManager().getActivity("tab_Contact_Activity");
		host.waitFor("the fans list shown again", () -> texts(shown.findViewById(R.id.tab_contact_other)).contains("粉丝(13)")
				&& texts(shown.contactListView).contains("粉12" + tag));
	}

	@Test
	public void relationPushesRaiseBadgesThatClearOnceSeen() throws Exception {
		// h is followed by me before login; after g and h follow me, g becomes a fan and h both a
		// fan and a friend.
		me = account("me" + tag + "@x.com", "明" + tag, 2, 30.0, 104.0);
		ServerClient g = account("g" + tag + "@x.com", "庚" + tag, 1, 30.01, 104.0);
		ServerClient h = account("h" + tag + "@x.com", "辛" + tag, 1, 30.01, 104.0);
		me.request("add_follow", "relation", new JSONObject().put("f_uid", h.uid));
		logIn();
		ContactActivity contacts = openContacts();
		host.click(contacts, R.id.tab_contact_latest);
		g.request("add_follow", "relation", new JSONObject().put("f_uid", myUid));
		h.request("add_follow", "relation", new JSONObject().put("f_uid", myUid));
		host.waitFor("the badges", () -> contacts.findViewById(R.id.tab_contact_other).findViewById(R.id.new_icon).getVisibility() == View.VISIBLE
				&& home.findViewById(R.id.newMessageIcon).getVisibility() == View.VISIBLE
				&& home.findViewById(R.id.newUserMessageIcon).getVisibility() == View.VISIBLE);

		// The first click switches to the relation list and refreshes the fans; the second opens
		// the popup, where the fans badge is gone but the friends count reads 1, keeping the tab
		// icon on.
		host.click(contacts, R.id.tab_contact_other);
		ListView list = contacts.contactListView;
		host.waitFor("the fans list refreshed", () -> texts(list).containsAll(List.of("庚" + tag, "辛" + tag)));
		host.click(contacts, R.id.tab_contact_other);
		PopupWindow popup = shadowOf(host.app()).getLatestPopupWindow();
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.fans).findViewById(R.id.new_count).getVisibility());
		View friends = popup.getContentView().findViewById(R.id.friend);
		assertEquals("1", ((TextView) friends.findViewById(R.id.new_count)).getText().toString());
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.tab_contact_other).findViewById(R.id.new_icon).getVisibility());
		// Viewing friends shows only h, hides the tab icon, and at last clears the home tab badge.
		friends.performClick();
		host.waitFor("the friends list refreshed", () -> texts(list).contains("辛" + tag) && !texts(list).contains("庚" + tag));
		assertEquals(View.INVISIBLE, contacts.findViewById(R.id.tab_contact_other).findViewById(R.id.new_icon).getVisibility());
		host.waitFor("the tab badge cleared", () -> home.findViewById(R.id.newMessageIcon).getVisibility() != View.VISIBLE);
	}

	// ------------------------------------------------------------------ helpers

	/** A second person who follows me and whom I follow. */
	private ServerClient friend(String name, String nick) throws Exception {
		// Follows run both ways through server calls made before login.
		ServerClient other = account(name + tag + "@x.com", nick + tag, 2, 30.01, 104.0);
		me.request("add_follow", "relation", new JSONObject().put("f_uid", other.uid));
		other.request("add_follow", "relation", new JSONObject().put("f_uid", me.uid));
		return other;
	}

	/** Logs in from the launcher where my account stands (the device's position). */
	private void logIn() throws Exception {
		// myUid is saved before the connection closes. The simulated GPS fix at my account's
		// position carries the current time, and loginFromLauncher returns the tab home.
		myUid = me.uid;
		me.close();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.0);
		here.setLongitude(104.0);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		home = (YueTaTabHome) host.loginFromLauncher("me" + tag + "@x.com", "secret1");
	}

	/** Closes my own connection and waits until the stand-in has let it go: what is sent to me then waits for my login. */
	private void offline() throws Exception {
		// Reads ChatJobsTest's server state by reflection: "users" maps uid to a user whose
		// "connection" field is null once my link is dropped; each read holds the store's monitor.
		me.close();
		Object store = ChatJobsTest.serverState();
		java.lang.reflect.Field users = store.getClass().getDeclaredField("users");
		users.setAccessible(true);
		Object user = ((java.util.Map<?, ?>) users.get(store)).get(me.uid);
		java.lang.reflect.Field connection = user.getClass().getDeclaredField("connection");
		connection.setAccessible(true);
		host.waitFor("my connection gone", () -> {
			synchronized (store) {
				try {
					return connection.get(user) == null;
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		});
	}

	/**
	 * The contacts screen is the embedded activity "tab_Contact_Activity" of home, so home must be
	 * set.
	 */
	private ContactActivity openContacts() {
		host.click(home, R.id.contactButton);
		return (ContactActivity) home.getLocalActivityManager().getActivity("tab_Contact_Activity");
	}

	/**
	 * Counts from the app's local database, so it shows what the app stored, not what the server
	 * holds.
	 */
	private int unreadWith(ServerClient other) {
		return com.taldatec.yueta.contact2.YuetaDatabaseHelper.getInstance(host.app()).countUnreadMessagesWith(other.uid);
	}

	static int items(ListView list) {
		// Casts to HeaderViewListAdapter, so it works only while the list carries header or footer
		// views.
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** As the system does when the screen above closes: the one below pauses under it and now resumes. */
	@SuppressWarnings("unchecked")
	void comeBack(Activity below) throws Exception {
		// Reads AppHost's private "activities" list of controllers, pauses and resumes the one
		// holding below, then lets queued work run.
		java.lang.reflect.Field f = AppHost.class.getDeclaredField("activities");
		f.setAccessible(true);
		for (ActivityController<? extends Activity> c : (List<ActivityController<? extends Activity>>) f.get(host)) {
			if (c.get() == below) {
				c.pause().resume();
			}
		}
		host.pump();
	}

	/** A long press on a row, as the list reports it. */
	static void longPress(ListView list, int position) {
		// Calls the list's long-click listener directly with the row view, its position and its
		// adapter id, then idles so the dialog it opens is shown.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The finger lifts with the list's end in sight; the list stops scrolling. */
	static void scrollToEnd(ListView list) {
		// Selects the last row and lets layout run for 50 ms. It then reports SCROLL_STATE_IDLE
		// through the list itself, which must implement OnScrollListener.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drags the list's top down and lets go. */
	static void pullDown(ListView list) {
		// Starts at the top, presses at y 10, moves in 30 px steps from 40 to 400 (13 moves) and
		// lifts at 400, a 390 px drag at event times 0, 10 and 20 ms.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 400, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
