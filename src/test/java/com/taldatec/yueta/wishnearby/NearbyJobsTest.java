/*
 * Drives the app from the launcher login through the main tab screen, the nearby-wishes list and
 * the nearby-people list, against a server emptied before each test. Data is set up first through
 * ServerClient: person writes a profile a given distance north of the app's reported position,
 * wish creates a wish with an uploaded picture, and put stores files over HTTP PUT. login then
 * places the device and logs in. Lists are read the way the screen renders them, and gestures are
 * replayed only after the window has been given a fixed layout.
 */
package com.taldatec.yueta.wishnearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.net.CoordinateConverter;
import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact.ContactActivity;
import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.home.SystemMessageActivity;
import com.taldatec.yueta.util.PlayerController;
import com.taldatec.yueta.wishing.WishDetailMyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Issue 5, jobs 1-3: the main screen, wishes nearby and people nearby, from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {
	@Rule
	public AppHost host = new AppHost();

	@Before
	public void emptyServer() {
		AppHost.freshServer();
	}

	/** Where the app reports itself when Android puts the device at 30.0, 104.0 (the app converts each fix). */
	public static final double[] HERE = CoordinateConverter.convert(30.0, 104.0);

	/** A second person with a profile, dNorth degrees north of the app's reported position (0.01 is 1.11 km). */
	public static ServerClient person(String email, String nick, int sex, double dNorth) throws Exception {
		// Every person shares one password and one birthday, so all of them show the same age and
		// star sign in the people list. The head image is uploaded first, and its URL is stored in
		// the profile. The position is HERE moved north only, so distance grows 1.11 km per 0.01,
		// e.g. 0.02 gives 2.22 km.
		ServerClient c = new ServerClient().login(email, "secret1");
		c.request("first_update", "user", new JSONObject().put("uid", c.uid).put("nick", nick)
				.put("head_img", put("head/" + c.uid + ".png", png())).put("sex", sex)
				.put("birth_year", "1990").put("birth_month", "3").put("birth_day", "25")
				.put("latitude", HERE[0] + dNorth).put("longitude", HERE[1]));
		return c;
	}

	public static int wish(ServerClient c, int type, String content, int seconds) throws Exception {
		// The picture goes to a path made unique by System.nanoTime, and record_time is the
		// seconds shown for a voice wish (4 shows as 0'04"). The new wish's id is read from
		// data.wish_id of the reply.
		return c.request("create_wish", "wish", new JSONObject().put("sponsor_user_id", c.uid).put("type", type)
				.put("content", content).put("image_url", put("wish/" + System.nanoTime() + ".png", png()))
				.put("record_time", seconds)).getJSONObject("data").getInt("wish_id");
	}

	static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black 8 by 8 RGB image, since new pixels start at zero, encoded as PNG.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Stores a file in the stand-in's file store; returns its URL. */
	static String put(String path, byte[] body) throws Exception {
		// The file is sent with HTTP PUT to the files URL plus the path. Any answer but 200 fails
		// the test, and the same URL string is returned for storing in a profile or wish.
		HttpURLConnection http = (HttpURLConnection) new URL(AppHost.server().filesUrl() + path).openConnection();
		http.setRequestMethod("PUT");
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body);
		}
		assertEquals(200, http.getResponseCode());
		return AppHost.server().filesUrl() + path;
	}

	/** Android puts the device at 30.0, 104.0; then the launcher, the account typed in, 登录. */
	public static YueTaTabHome login(AppHost host, String email) {
		// The GPS location is stamped with the current time and handed to the shadow
		// LocationManager before login, so a position is available when the main screen starts.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.0);
		fix.setLongitude(104.0);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		return (YueTaTabHome) host.loginFromLauncher(email, "secret1");
	}

	static List<String> texts(View v, List<String> out) {
		// Only VISIBLE views count, and children are visited only inside that check, so a GONE or
		// INVISIBLE parent hides its whole subtree; empty TextViews are skipped.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString());
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The row at this place in the list as the list shows it (header left out). */
	public static View row(ListView list, int i) {
		// Adapter positions include headers, so the index is shifted by the header count; passing
		// no view to reuse asks the adapter for a fresh row on each call.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The texts of each row (header and footer left out). */
	public static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<>();
		// The row count is the adapter count minus headers and footers, e.g. one header, six
		// wishes and one footer give 8 - 1 - 1 = 6 rows.
		for (int i = 0; i < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(row(list, i), new ArrayList<>()));
		}
		return rows;
	}

	public static String footer(ListView list) {
		// The footer is read as the adapter's last position; with no footer the result is an empty
		// string.
		return list.getFooterViewsCount() == 0 ? "" : String.join("", texts(list.getAdapter().getView(list.getCount() - 1, null, list), new ArrayList<>()));
	}

	public static int drawable(View image) {
		// Icons are compared by the resource id the Robolectric shadow records for the drawable,
		// not by pixels.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	public static void layout(View v) {
		View root = v.getRootView();
		// The whole window is measured and laid out at exactly 480 by 800 so the list has a size
		// and visible rows to work from.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Scrolls the list to its end and lets it come to rest. */
	public static void scrollToEnd(ListView list) {
		layout(list);
		list.setSelection(list.getCount() - 1);
		// The second layout lets the selection take effect. The list is then told directly that
		// scrolling went idle, which needs the list class itself to implement OnScrollListener.
		layout(list);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top and lets go. */
	public static void pullDown(ListView list) {
		list.setSelection(0);
		layout(list);
		long t = SystemClock.uptimeMillis();
		// A press at y 100, moves from 120 to 700 in steps of 20 with event times rising
		// alongside, and a release at 700: a 600 pixel drag downwards from the top.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 700; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	@Test
	public void mainScreenSwitchesTabsSlidesTheMenuAndShowsBadges() throws Exception {
		ServerClient mine = person("me@yueta.test", "我", 1, 0);
		int myWish = wish(mine, 1, "看电影", 0);
		mine.close();
		ServerClient friend = person("friend@yueta.test", "小明", 1, 0.02);
		YueTaTabHome home = login(host, "me@yueta.test");
		// After login the nearby pager is the current tab; each tab button then switches the
		// activity hosted by the main screen.
		assertEquals(WishNearbyPagerActivity.class, home.getCurrentActivity().getClass());
		host.click(home, R.id.contactButton);
		assertEquals(ContactActivity.class, home.getCurrentActivity().getClass());
		host.click(home, R.id.homeButton);
		assertEquals(HomeActivity.class, home.getCurrentActivity().getClass());
		host.click(home, R.id.nearbyButton);
		assertEquals(WishNearbyPagerActivity.class, home.getCurrentActivity().getClass());
		// the three tab buttons are laid out a fifth of the width each
		assertEquals(home.findViewById(R.id.contactButton).getLayoutParams().width, home.findViewById(R.id.nearbyButton).getLayoutParams().width);

		View tabs = home.findViewById(R.id.contactButton);
		host.click(home, R.id.showHideButton);
		// Showing or hiding the menu is animated, so the main looper is run one second ahead
		// before visibility and icon are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, tabs.getVisibility());
		assertEquals(R.drawable.icon_menu_more, drawable(home.findViewById(R.id.showHideButton)));
		host.click(home, R.id.showHideButton);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(R.drawable.icon_menu_purl, drawable(home.findViewById(R.id.showHideButton)));

		// unread chat: the contacts badge, gone once the latest conversations are seen
		View contactsBadge = home.findViewById(R.id.newMessageIcon);
		assertEquals(View.GONE, contactsBadge.getVisibility());
		// A chat message to the logged-in uid should light the contacts badge; opening the latest
		// conversations tab clears it.
		friend.request("send_message_p2p", "chat", new JSONObject().put("to_uid", YuetaApp.getInstance().getLoginUid()).put("content", "你好").put("msg_type", 1));
		host.waitFor("the unread badge", () -> contactsBadge.getVisibility() == View.VISIBLE);
		// The never-true condition only lets the host run through the wait before the contacts tab
		// is opened.
		host.waitFor(() -> false, 500);
		host.click(home, R.id.contactButton);
		host.click(home.getCurrentActivity(), R.id.tab_contact_latest);
		assertEquals(View.GONE, contactsBadge.getVisibility());
		host.click(home, R.id.nearbyButton);

		// a comment on my wish: the system-message badge; a new fan: the contacts badge; the menu's badge while the menu is in
		View systemBadge = home.findViewById(R.id.newUserMessageIcon);
		assertEquals(View.GONE, systemBadge.getVisibility());
		// A comment on the viewer's own wish lights the system message badge and leaves the
		// contacts badge gone; a follow then lights the contacts badge.
		friend.request("create_comment", "wish", new JSONObject().put("wish_id", myWish).put("comment_user_id", friend.uid).put("content", "一起去").put("type", 1));
		host.waitFor("the system message badge", () -> systemBadge.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, contactsBadge.getVisibility());
		friend.request("add_follow", "relation", new JSONObject().put("f_uid", YuetaApp.getInstance().getLoginUid()));
		host.waitFor("the new fan badge", () -> contactsBadge.getVisibility() == View.VISIBLE);
		// With the menu hidden, newIcon shows that badges wait inside it; showing the menu again
		// hides newIcon.
		host.click(home, R.id.showHideButton);
		assertEquals(View.VISIBLE, home.findViewById(R.id.newIcon).getVisibility());
		host.click(home, R.id.showHideButton);
		assertEquals(View.GONE, home.findViewById(R.id.newIcon).getVisibility());
		host.click(home, R.id.homeButton);
		host.click(home.getCurrentActivity(), R.id.msg);
		SystemMessageActivity messages = host.next();
		assertTrue(texts(messages.getWindow().getDecorView(), new ArrayList<>()).contains("一起去"));
		messages.finish();
		// Pausing and resuming the main screen after the messages were read is what clears the
		// system badge here.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		assertEquals(View.GONE, systemBadge.getVisibility());
	}

	@Test
	public void wishesNearbyPageRefreshFilterOpenAndPlay() throws Exception {
		// He is 0.02 north (2.22 km) with four wishes. She is 0.01 north (1.11 km) with three text
		// wishes and one voice wish, whose content is an uploaded 3200 byte file recorded as 4
		// seconds. So the expected rows put all of hers first.
		ServerClient he = person("he@yueta.test", "小明", 1, 0.02);
		for (int i = 1; i <= 4; i++) {
			wish(he, 1, "他的心愿" + i, 0);
		}
		ServerClient she = person("she@yueta.test", "小红", 2, 0.01);
		for (int i = 1; i <= 3; i++) {
			wish(she, 1, "她的心愿" + i, 0);
		}
		wish(she, 2, put("wish/voice.voc", new byte[3200]), 4);
		person("me@yueta.test", "我", 1, 0).close();

		login(host, "me@yueta.test");
		WishNearbyActivity page = WishNearbyActivity.instance;
		host.waitFor("the nearby wishes", () -> page.listView.getCount() > 2);
		ListView list = page.listView;
		// Each row reads nick, distance, content or voice length, and two texts that are both 0.
		// Six rows fill the first page, and the footer offers more.
		assertEquals(Arrays.asList(
				Arrays.asList("小红", "1.11km", "她的心愿1", "0", "0"), Arrays.asList("小红", "1.11km", "她的心愿2", "0", "0"),
				Arrays.asList("小红", "1.11km", "她的心愿3", "0", "0"), Arrays.asList("小红", "1.11km", "0'04\"", "0", "0"),
				Arrays.asList("小明", "2.22km", "他的心愿1", "0", "0"), Arrays.asList("小明", "2.22km", "他的心愿2", "0", "0")), rows(list));
		assertEquals("上拉更多", footer(list));
		View first = row(list, 0);
		host.waitFor("the wish's photo", () -> ((ImageView) first.findViewById(R.id.ImageViewWishPic)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) first.findViewById(R.id.ImageViewWishPic)).getDrawable()).getBitmap() != null);

		// There are eight wishes in all, a page of 6 and then one of 2, after which the footer
		// says there are no more.
		scrollToEnd(list);
		host.waitFor("the next page", () -> rows(list).size() == 8);
		assertEquals(Arrays.asList("小明", "2.22km", "他的心愿4", "0", "0"), rows(list).get(7));
		assertEquals("没有更多", footer(list));

		wish(she, 1, "新的心愿", 0);
		// Pulling down reloads from the first page, so the list drops back to 6 rows with the new
		// wish first and more offered again.
		pullDown(list);
		host.waitFor("the refreshed list", () -> rows(list).get(0).contains("新的心愿"));
		assertEquals(6, rows(list).size());
		assertEquals("上拉更多", footer(list));

		host.click(page, R.id.LayoutWishNearBy);
		// layoutRight picks women only, which leaves her 5 wishes and a sex filter of 2 stored in
		// the application.
		ShadowDialog.getLatestDialog().findViewById(R.id.layoutRight).performClick();
		host.waitFor("her wishes only", () -> rows(list).size() == 5);
		for (List<String> r : rows(list)) {
			assertEquals("小红", r.get(0));
		}
		assertEquals(2, YuetaApp.getInstance().getSexFilter());

		// Row 4 of her list is the voice wish; its player button starts playback through the
		// PlayerController instance for this page.
		row(list, 4).findViewById(R.id.yueTaPlayer1).performClick();
		PlayerController player = PlayerController.getInstance(page);
		host.waitFor("the voice to play", () -> player.player != null && player.player.status == 2);

		row(list, 1).performClick();
		WishDetailMyActivity detail = host.next();
		host.waitFor("the wish's detail", () -> AppHost.findByText(detail.getWindow().getDecorView(), "她的心愿1") != null);
	}

	@Test
	public void peopleNearbyPageFilterAndOpenProfile() throws Exception {
		String[] names = {"阿一", "阿二", "阿三", "阿四", "阿五", "阿六", "阿七"};
		int nearest = 0;
		for (int i = 0; i < names.length; i++) {
			// Sex alternates 1, 2, 1 and so on with i, and distance shrinks as i grows: 阿一 is 0.07
			// north and 阿七 0.01. So the loop ends with nearest holding 阿七's uid.
			ServerClient p = person("p" + i + "@yueta.test", names[i], i % 2 + 1, 0.01 * (names.length - i));
			p.request("update", "user", new JSONObject().put("intro_t", 1).put("intro_c", "我是" + names[i]));
			nearest = p.uid;
		}
		person("me@yueta.test", "我", 1, 0).close();

		login(host, "me@yueta.test");
		host.click(WishNearbyActivity.instance, R.id.nearbyPersion);
		assertEquals(1, WishNearbyPagerActivity.pager.getCurrentItem());
		PeopleNearbyActivity page = PeopleNearbyActivity.instance;
		ListView list = page.listView;
		// The viewer's own profile is not listed, so seven people give a first page of 6, nearest
		// first, and a second page of 1.
		host.waitFor("the people nearby", () -> rows(list).size() == 6);
		List<String> first = rows(list).get(0);
		assertEquals(Arrays.asList("阿七", "36岁  白羊座", "我是阿七", "1.11km"), first.subList(0, 4));
		assertEquals("上拉更多", footer(list));
		scrollToEnd(list);
		host.waitFor("the next page", () -> rows(list).size() == 7);
		assertEquals(Arrays.asList("阿一", "36岁  白羊座", "我是阿一", "7.78km"), rows(list).get(6).subList(0, 4));
		assertEquals("没有更多", footer(list));

		host.click(page, R.id.RelativeLayout01);
		// layoutCenter picks men only, the sex 1 people 阿七, 阿五, 阿三 and 阿一, still ordered by
		// distance.
		ShadowDialog.getLatestDialog().findViewById(R.id.layoutCenter).performClick();
		host.waitFor("men only", () -> rows(list).size() == 4);
		List<String> men = new ArrayList<>();
		for (List<String> r : rows(list)) {
			men.add(r.get(0));
		}
		assertEquals(Arrays.asList("阿七", "阿五", "阿三", "阿一"), men);

		row(list, 0).performClick();
		Activity profile = host.next();
		assertEquals(HomeActivity.class, profile.getClass());
		// Tapping a person opens HomeActivity with that person's uid in the uuid extra.
		assertEquals(nearest, profile.getIntent().getIntExtra("uuid", 0));
	}
}
