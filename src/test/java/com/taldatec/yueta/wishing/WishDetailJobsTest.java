package com.taldatec.yueta.wishing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.home.HomeActivity;
import com.taldatec.yueta.wishnearby.WishNearbyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Issue 6: the wish detail's jobs, each from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WishDetailJobsTest {
	@Rule
	public AppHost host = new AppHost();

	/** Puts a file into the stand-in's file store; returns its URL. */
	static String upload(String path, byte[] body) throws Exception {
		String url = AppHost.server().filesUrl() + path;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		assertEquals(200, c.getResponseCode());
		return url;
	}

	static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** An account with a finished profile (nick, avatar, sex), logged in on its own connection. */
	static ServerClient person(String email, String nick, int sex) throws Exception {
		ServerClient c = new ServerClient().login(email, "secret1");
		c.request("first_update", "user", new JSONObject().put("uid", c.uid).put("nick", nick)
				.put("head_img", upload("head/" + c.uid + ".png", png())).put("sex", sex)
				.put("birth_year", "1990").put("birth_month", "1").put("birth_day", "1"));
		return c;
	}

	static int createWish(ServerClient owner, int type, String content, int recordTime) throws Exception {
		JSONObject r = owner.request("create_wish", "wish", new JSONObject().put("sponsor_user_id", owner.uid)
				.put("type", type).put("content", content).put("image_url", upload("wish/" + owner.uid + ".png", png()))
				.put("record_time", recordTime).put("latitude", 30.01).put("longitude", 104.0));
		return r.getJSONObject("data").getInt("wish_id");
	}

	void setPosition(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Logs the app in from the launcher at (30.0, 104.0) with a finished profile. */
	int loginApp(String email, String nick) throws Exception {
		ServerClient me = person(email, nick, 1);
		me.close();
		setPosition(30.0, 104.0);
		host.loginFromLauncher(email, "secret1");
		return me.uid;
	}

	/** The list row (a direct child of the list) that shows the text. */
	static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.findByText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Opens the wish whose row shows the text from the nearby wish list; returns the detail screen, loaded. */
	WishDetailMyActivity openFromNearby(String text) {
		final ListView[] list = new ListView[1];
		host.waitFor("the nearby row " + text, () -> WishNearbyActivity.instance != null
				&& row(list[0] = (ListView) WishNearbyActivity.instance.findViewById(R.id.listViewNearBy), text) != null);
		row(list[0], text).performClick();
		return loaded(host.next());
	}

	WishDetailMyActivity loaded(Activity activity) {
		WishDetailMyActivity detail = (WishDetailMyActivity) activity;
		host.waitFor("the wish detail", () -> detail.loadingLayout.getVisibility() == View.GONE);
		return detail;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void openWishShowsItFromServerThenFromCache() throws Exception {
		ServerClient owner = person("owner1@x.com", "许愿人", 2);
		byte[] clip = new byte[16000 * 3];
		String voice = upload("wish/voice1.voc", clip);
		int wishId = createWish(owner, 2, voice, 3);
		int[] responders = new int[6];
		for (int i = 0; i < 6; i++) {
			ServerClient r = person("r" + i + "@x.com", "响应" + i, 1);
			r.request("create_res_user", "wish", new JSONObject().put("uid", r.uid).put("wish_uid", owner.uid).put("wish_id", wishId));
			responders[i] = r.uid;
		}
		ServerClient commenter = person("c1@x.com", "评论人", 1);
		for (String c : new String[] { "第一条", "第二条" }) {
			commenter.request("create_comment", "wish", new JSONObject().put("comment_user_id", commenter.uid).put("content", c)
					.put("type", 1).put("wish_id", wishId).put("uid", owner.uid));
		}
		loginApp("visitor1@x.com", "访客");

		WishDetailMyActivity detail = openFromNearby("许愿人");
		assertEquals("许愿人", text(detail, R.id.textViewName));
		assertTrue(text(detail, R.id.textViewDistance).matches("1\\.\\d\\dkm"));
		assertTrue(text(detail, R.id.textViewTimeTEST).matches("\\d\\d:\\d\\d"));
		assertEquals("6", text(detail, R.id.textViewResponseCount));
		for (int id : detail.avatarIds) {
			assertTrue(detail.findViewById(id).isShown());
		}
		assertEquals(2, detail.commentListLayout.getChildCount());
		assertNotNull(AppHost.findByText(detail.commentListLayout.getChildAt(0), "第二条"));
		assertEquals("2" + detail.getString(R.string.count), text(detail, R.id.textViewComPeopleCount));
		assertEquals(View.GONE, detail.findViewById(R.id.TextViewContent).getVisibility());

		detail.voicePlayer.performClick();
		host.waitFor("the voice to play", () -> detail.voicePlayer.status == 2);

		host.waitFor("the photo", () -> detail.wishImage.getDrawable() != null);
		detail.wishImage.performClick();
		host.pump();
		assertTrue(shadowOf(host.app()).getLatestPopupWindow().isShowing());
		assertSame(detail.maxImageView, shadowOf(host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.maxImage));

		detail.findViewById(R.id.iconWidget01).performClick();
		Intent profile = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(responders[5], profile.getIntExtra("uuid", 0));

		// the second time the stored copy shows first: the server no longer has the wish, the responders still show
		detail.findViewById(R.id.imageViewBack).performClick();
		owner.request("del_wish", "wish", new JSONObject().put("uid", owner.uid).put("wish_id", wishId));
		WishDetailMyActivity again = openFromNearby("许愿人");
		assertEquals("6", text(again, R.id.textViewResponseCount));
		assertEquals(View.VISIBLE, again.findViewById(R.id.iconWidget05).getVisibility());
	}

	@Test
	public void commentWithTextAndRecordedVoice() throws Exception {
		ServerClient owner = person("owner2@x.com", "许愿人", 2);
		int wishId = createWish(owner, 1, "想去看海", 0);
		loginApp("visitor2@x.com", "访客");
		WishDetailMyActivity detail = openFromNearby("想去看海");

		host.click(detail, "文字");
		host.type(detail, R.id.message, "一起去吧");
		host.click(detail, "发送");
		assertNotNull(AppHost.findByText(detail.commentListLayout.getChildAt(0), "一起去吧"));
		assertEquals("1" + detail.getString(R.string.count), text(detail, R.id.textViewComPeopleCount));
		JSONObject push = owner.push("receive_comment", "wish", 10000).getJSONObject("data");
		assertEquals("一起去吧", push.getString("content"));
		assertEquals(wishId, push.getInt("wish_id"));

		host.click(detail, "语音");
		View record = detail.findViewById(R.id.btn_record);
		int[] at = new int[2];
		int[] bar = new int[2];
		record.getLocationInWindow(at);
		detail.chatButton.getLocationInWindow(bar);
		float x = at[0] - bar[0] + record.getWidth() / 2f;
		float y = at[1] - bar[1] + record.getHeight() / 2f;
		long down = android.os.SystemClock.uptimeMillis();
		detail.chatButton.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		System.out.println("DBG at " + at[0] + "," + at[1] + " bar " + bar[0] + "," + bar[1] + " size " + record.getWidth() + "x" + record.getHeight() + " state " + detail.chatButton.state + " shown " + record.isShown());
		host.waitFor(() -> false, 2500);
		System.out.println("DBG state " + detail.chatButton.state);
		org.robolectric.shadows.ShadowLog.stream = System.out;
		detail.chatButton.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 2500, android.view.MotionEvent.ACTION_UP, x, y, 0));
		java.lang.reflect.Field f = com.taldatec.yueta.widget.ChatBtnWidget.class.getDeclaredField("recordDuration"); f.setAccessible(true);
		java.lang.reflect.Field g = com.taldatec.yueta.widget.ChatBtnWidget.class.getDeclaredField("audioFilePath"); g.setAccessible(true);
		System.out.println("DBG after up " + detail.chatButton.state + " toast " + AppHost.toast() + " dur " + f.get(detail.chatButton));
		host.waitFor(() -> false, 1000);
		System.out.println("DBG comments " + owner.request("get_comment", "wish", new JSONObject().put("wish_id", wishId)));
		System.out.println("DBG path " + g.get(detail.chatButton) + " rows " + detail.commentListLayout.getChildCount());
		org.robolectric.shadows.ShadowLog.stream = System.out;
		host.waitFor(() -> false, 3000);
		JSONObject voice = owner.push("receive_comment", "wish", 10000).getJSONObject("data");
		assertEquals(2, voice.getInt("type"));
		assertTrue(voice.getInt("record_time") >= 2);
		assertTrue(download(voice.getString("content")).length >= 2 * 16000);
		host.waitFor("the voice comment row", () -> detail.commentListLayout.getChildCount() == 2);
		assertTrue(detail.commentListLayout.getChildAt(0).findViewById(R.id.yueTaPlayer1).isShown());
	}
}
