package com.taldatec.yueta.wishnearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.net.CoordinateConverter;
import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.wishing.WishDetailMyActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Issue 5, jobs 1-3: the main screen, wishes nearby and people nearby, from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {
	@Rule
	public AppHost host = new AppHost();

	/** Where the app reports itself when Android puts the device at 30.0, 104.0 (the app converts each fix). */
	static final double[] HERE = CoordinateConverter.convert(30.0, 104.0);

	/** A person with a profile, standing dNorth degrees north of the app's reported position. */
	static ServerClient person(String email, String nick, int sex, double dNorth) throws Exception {
		ServerClient c = new ServerClient().login(email, "secret1");
		c.request("first_update", "user", new JSONObject().put("uid", c.uid).put("nick", nick)
				.put("head_img", put("head/" + c.uid + ".png", new byte[] {1})).put("sex", sex)
				.put("birth_year", "1990").put("birth_month", "3").put("birth_day", "25")
				.put("latitude", HERE[0] + dNorth).put("longitude", HERE[1]));
		return c;
	}

	static int wish(ServerClient c, int type, String content, int seconds) throws Exception {
		return c.request("create_wish", "wish", new JSONObject().put("sponsor_user_id", c.uid).put("type", type)
				.put("content", content).put("image_url", put("wish/" + System.nanoTime() + ".png", new byte[] {2}))
				.put("record_time", seconds)).getJSONObject("data").getInt("wish_id");
	}

	/** Stores a file in the stand-in's file store; returns its URL. */
	static String put(String path, byte[] body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(AppHost.server().filesUrl() + path).openConnection();
		http.setRequestMethod("PUT");
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body);
		}
		assertEquals(200, http.getResponseCode());
		return AppHost.server().filesUrl() + path;
	}

	void deviceAt(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	YueTaTabHome login(String email) {
		deviceAt(30.0, 104.0);
		return (YueTaTabHome) host.loginFromLauncher(email, "secret1");
	}

	static List<String> texts(View v, List<String> out) {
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

	/** The texts of each list row as the list shows them (header and footer rows left out). */
	static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list), new ArrayList<>()));
		}
		return rows;
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static String footer(ListView list) {
		return list.getFooterViewsCount() == 0 ? "" : String.join("", texts(list.getAdapter().getView(list.getCount() - 1, null, list), new ArrayList<>()));
	}

	static void layout(View v) {
		View root = v.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Scrolls the list to its end and lets it come to rest, as a fling would. */
	static void scrollToEnd(ListView list) {
		layout(list);
		list.setSelection(list.getCount() - 1);
		layout(list);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down from its top and lets go. */
	static void pullDown(ListView list) {
		list.setSelection(0);
		layout(list);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 700; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
	}

	@Test
	public void wishesNearby() throws Exception {
		ServerClient he = person("he@yueta.test", "小明", 1, 0.02);
		for (int i = 1; i <= 4; i++) {
			wish(he, 1, "他的心愿" + i, 0);
		}
		ServerClient she = person("she@yueta.test", "小红", 2, 0.01);
		for (int i = 1; i <= 3; i++) {
			wish(she, 1, "她的心愿" + i, 0);
		}
		String voice = put("wish/voice.voc", new byte[3200]);
		wish(she, 2, voice, 4);
		person("me@yueta.test", "我", 1, 0).close();

		YueTaTabHome home = login("me@yueta.test");
		host.waitFor("the nearby wishes", () -> WishNearbyActivity.adapter != null && WishNearbyActivity.adapter.getCount() == 6);
		ListView list = WishNearbyActivity.instance.listView;
		List<List<String>> rows = rows(list);
		System.out.println(rows + " footer " + footer(list));

		scrollToEnd(list);
		host.waitFor("the next page", () -> WishNearbyActivity.adapter.getCount() == 8);
		System.out.println(rows(list) + " footer " + footer(list));

		wish(she, 1, "新的心愿", 0);
		pullDown(list);
		host.waitFor("the refreshed list", () -> rows(list).get(0).contains("新的心愿"));
		System.out.println(rows(list) + " footer " + footer(list));

		host.click(WishNearbyActivity.instance, R.id.LayoutWishNearBy);
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.layoutRight).performClick();
		host.pump();
		host.waitFor("her wishes only", () -> { for (List<String> r : rows(list)) if (!r.contains("小红")) return false; return rows(list).size() == 5; });
		System.out.println(rows(list) + " footer " + footer(list) + " filter " + YuetaApp.getInstance().getSexFilter());
		System.out.println("icon " + shadowOf(((android.widget.ImageView) WishNearbyActivity.instance.findViewById(R.id.btnSeeAll)).getDrawable()).getCreatedFromResId() + " vs " + R.drawable.icon_filter_female_adown);

		row(list, 4).findViewById(R.id.yueTaPlayer1).performClick();
		host.waitFor("the voice to play", () -> com.taldatec.yueta.util.PlayerController.getInstance(WishNearbyActivity.instance).player != null && com.taldatec.yueta.util.PlayerController.getInstance(WishNearbyActivity.instance).player.status == 2);

		row(list, 1).performClick();
		WishDetailMyActivity detail = host.next();
		System.out.println("detail " + detail);
	}

	@Test
	public void peopleNearby() throws Exception {
		String[] names = {"阿一", "阿二", "阿三", "阿四", "阿五", "阿六", "阿七"};
		for (int i = 0; i < names.length; i++) {
			ServerClient p = person("p" + i + "@yueta.test", names[i], i % 2 + 1, 0.01 * (names.length - i));
			p.request("update", "user", new JSONObject().put("intro_t", 1).put("intro_c", "我是" + names[i]));
		}
		person("me@yueta.test", "我", 1, 0).close();

		YueTaTabHome home = login("me@yueta.test");
		host.click(WishNearbyActivity.instance, R.id.nearbyPersion);
		System.out.println("page " + WishNearbyPagerActivity.pager.getCurrentItem());
		host.waitFor("the people nearby", () -> PeopleNearbyActivity.adapter != null && PeopleNearbyActivity.adapter.getCount() == 6);
		ListView list = PeopleNearbyActivity.instance.listView;
		System.out.println(rows(list) + " footer " + footer(list));
		scrollToEnd(list);
		host.waitFor("the next page", () -> PeopleNearbyActivity.adapter.getCount() == 7);
		System.out.println(rows(list) + " footer " + footer(list));

		host.click(PeopleNearbyActivity.instance, R.id.RelativeLayout01);
		ShadowDialog.getLatestDialog().findViewById(R.id.layoutCenter).performClick();
		host.waitFor("men only", () -> rows(list).size() == 4);
		System.out.println(rows(list) + " footer " + footer(list));

		row(list, 0).performClick();
		android.app.Activity profile = host.next();
		System.out.println("profile " + profile + " " + profile.getIntent().getExtras());
	}
}
