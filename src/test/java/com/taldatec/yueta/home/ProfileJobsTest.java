package com.taldatec.yueta.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.util.UserInfoKeeper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

/** Issue 7: the profile's jobs, each from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	@Rule
	public AppHost host = new AppHost();

	YueTaTabHome tabs;

	/** A JPEG of the given size, put in the file store; returns its url. */
	static String storeImage(String path) throws Exception {
		String url = AppHost.server().filesUrl() + path;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.getOutputStream().write(jpeg(64, 64));
		assertEquals(200, c.getResponseCode());
		return url;
	}

	static byte[] jpeg(int w, int h) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", bytes);
		return bytes.toByteArray();
	}

	/** An account with a nick and a head image (so login goes straight to the tabs). */
	static ServerClient person(String email, String nick, int sex) throws Exception {
		ServerClient c = new ServerClient().login(email, "secret1");
		c.request("update", "user", new JSONObject().put("nick", nick).put("sex", sex).put("head_img", storeImage("avastar/" + email + ".jpg")));
		return c;
	}

	/** Logs in from the launcher and opens the third tab, the own page, loaded. */
	HomeActivity myPage(String email) {
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(31.744359);
		here.setLongitude(104.043469);
		here.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) host.app().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
		tabs = (YueTaTabHome) host.loginFromLauncher(email, "secret1");
		host.click(tabs, R.id.homeButton);
		HomeActivity home = (HomeActivity) tabs.getLocalActivityManager().getActivity("tab_Home_Activity");
		host.waitFor("the own page", () -> !home.loadingAll);
		return home;
	}

	static String text(TextView v) {
		return v.getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ownPageShowsTheProfileAndIsCached() throws Exception {
		ServerClient me = person("me@yueta.test", "阿甲", 1);
		me.request("update", "user", new JSONObject().put("birth_year", 1990).put("birth_month", 3).put("birth_day", 25)
				.put("intro_t", 1).put("intro_c", "喜欢爬山").put("job", "工程师").put("industrys", "it").put("tag", "旅行|美食|电影|读书|音乐"));
		ServerClient fan = person("fan@yueta.test", "粉丝", 2);
		fan.request("add_follow", "relation", new JSONObject().put("uid", fan.uid).put("f_uid", me.uid));
		for (int i = 1; i <= 6; i++) {
			person("v" + i + "@yueta.test", "访客" + i, 2).request("index", "page", new JSONObject().put("uid", me.uid));
		}
		HomeActivity home = myPage("me@yueta.test");

		assertEquals("阿甲", text(home, R.id.user_name_me));
		assertEquals(ageOf(1990, 3, 25) + "岁", text(home, R.id.user_age_me));
		assertEquals("白羊座", text(home, R.id.user_constellation_me));
		assertEquals("粉丝 1", text(home, R.id.fans_me));
		assertEquals("喜欢爬山", text(home, R.id.user_wish_text_me));
		assertEquals("工程师", text(home, R.id.job_me));
		assertEquals(5, ((ViewGroup) home.findViewById(R.id.visitors_me)).getChildCount());
		ViewGroup labels = home.findViewById(R.id.label_tablelayout_me);
		assertEquals(2, labels.getChildCount());
		assertEquals("音乐", ((TextView) labels.getChildAt(1).findViewById(R.id.label_item1)).getText().toString());
		host.waitFor("the completeness", () -> text(home, R.id.degreeOfCompletion).equals("63%"));
		assertEquals("待完善：相册,心路历程,", text(home, R.id.improved));

		// the next start shows the stored page before any reply
		assertEquals("阿甲", YuetaDatabaseHelper.getInstance(home).getUserPage(me.uid).nick);
		ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals("阿甲", text(again.get(), R.id.user_name_me));
		assertEquals("喜欢爬山", text(again.get(), R.id.user_wish_text_me));
		again.pause().stop().destroy();
	}

	@Test
	public void someonesPageFromAVisitorTap() throws Exception {
		ServerClient me = person("me@yueta.test", "阿甲", 1);
		ServerClient ta = person("ta@yueta.test", "小乙", 2);
		ta.request("update", "user", new JSONObject().put("job", "老师").put("industrys", "edu").put("tag", "跑步"));
		ta.request("index", "page", new JSONObject().put("uid", me.uid));
		HomeActivity mine = myPage("me@yueta.test");
		com.baidu.mapapi.GeoPoint here = YuetaApp.getInstance().getMapClient().getGeoPoint();
		ta.request("heart", "user", new JSONObject().put("latitude", here.getLatitudeE6() / 1e6 + 0.01).put("longitude", here.getLongitudeE6() / 1e6));
		host.waitFor("a visitor", () -> ((ViewGroup) mine.findViewById(R.id.visitors_me)).getChildCount() == 1);
		((ViewGroup) mine.findViewById(R.id.visitors_me)).getChildAt(0).performClick();
		HomeActivity page = host.next();
		host.waitFor("her page", () -> !page.loadingAll);

		assertEquals("小乙", text(page, R.id.user_name_ta));
		assertEquals("1.11km", text(page, R.id.user_distance));
		assertEquals("刚刚", text(page, R.id.user_time));
		assertEquals("老师", text(page, R.id.job_ta));
		assertEquals("她的标签", text(page, R.id.label_title_ta));
		assertEquals("关注", text(page, R.id.relationText));
		assertEquals(View.VISIBLE, page.findViewById(R.id.pullb).getVisibility());
		host.click(page, "聊天");
		android.content.Intent chat = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(ta.uid, chat.getIntExtra("com.taldatec.yueta.key.to_uid", 0));
		assertEquals("小乙", ((com.taldatec.yueta.model.Message2) chat.getSerializableExtra("com.taldatec.yueta.key.contact")).getNick());

		// the official account: once followed, it can't be unfollowed nor blacklisted
		HomeActivity.openProfile(page, false, 10001);
		HomeActivity team = host.next();
		host.waitFor("the team's page", () -> !team.loadingAll);
		assertEquals(View.GONE, team.findViewById(R.id.pullb).getVisibility());
		host.click(team, R.id.relationBtn);
		host.waitFor("the follow", () -> text(team, R.id.relationText).equals("取消关注"));
		host.click(team, R.id.relationBtn);
		assertEquals("抱歉, 悠悠团队不能取消关注", AppHost.toast());
		assertEquals("取消关注", text(team, R.id.relationText));
	}

	@Test
	public void wishesOnAPageTenAtATimeAndFailedOnesResentOrDeleted() throws Exception {
		ServerClient ta = person("ta@yueta.test", "小乙", 2);
		String picture = storeImage("wish/ta.jpg");
		for (int i = 1; i <= 12; i++) {
			ta.request("create_wish", "wish", new JSONObject().put("type", 1).put("content", "心愿" + i).put("image_url", picture));
		}
		person("me@yueta.test", "阿甲", 1);
		tabs = (YueTaTabHome) host.loginFromLauncher("me@yueta.test", "secret1");

		HomeActivity.openProfile(tabs, false, ta.uid);
		HomeActivity page = host.next();
		host.waitFor("her wishes", () -> page.adapter.getCount() == 10);
		assertEquals("更多", text(page.loadMoreText));
		page.listView.setSelection(page.adapter.getCount() + 1);
		host.pump();
		page.onScrollStateChanged(page.listView, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.waitFor("the next page", () -> page.adapter.getCount() == 12);
		assertEquals("心愿1", ((com.taldatec.yueta.model.WishSummary) page.adapter.getItem(11)).content);
		assertEquals("", text(page.loadMoreText));

		View row = page.adapter.getView(0, null, page.listView);
		row.findViewById(R.id.wishIcon).performClick();
		host.waitFor("the large photo", () -> page.maxImageView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		page.listView.performItemClick(row, 1, 0);
		android.content.Intent detail = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(com.taldatec.yueta.wishing.WishDetailMyActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("心愿12", ((com.taldatec.yueta.model.WishDetail) detail.getSerializableExtra("WISH_ID")).content);
		page.finish();

		// your own failed wishes: one sent again, one deleted
		host.click(tabs, R.id.homeButton);
		HomeActivity mine = (HomeActivity) tabs.getLocalActivityManager().getActivity("tab_Home_Activity");
		host.waitFor("the own page", () -> !mine.loadingAll);
		// two wishes whose sending failed, as the wishing screen leaves them and tells
		YuetaDatabaseHelper db = YuetaDatabaseHelper.getInstance(tabs);
		db.insertWishSend(db.getWritableDatabase(), failedWish("去看海", 71));
		db.insertWishSend(db.getWritableDatabase(), failedWish("去爬山", 72));
		YuetaApp.getInstance().sendSendWishWriteBroadcast(null);
		host.waitFor("the failed wishes", () -> mine.adapter.getCount() == 2);
		assertEquals(View.VISIBLE, mine.adapter.getView(0, null, mine.listView).findViewById(R.id.mark).getVisibility());
		mine.listView.performItemClick(null, 1, 0);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.resend).performClick();
		host.waitFor("the wish sent", () -> mine.adapter.getCount() == 2 && mine.adapter.getItem(1) != null
				&& ((com.taldatec.yueta.model.WishSummary) mine.adapter.getItem(1)).wishId > 0);
		mine.listView.performItemClick(null, 1, 0);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		assertEquals(1, mine.adapter.getCount());
		assertTrue(db.getUnsentWishSends().isEmpty());
		org.json.JSONArray journey = ta.request("get_journey", "wish", new JSONObject().put("uid", YuetaApp.getInstance().getLoginUid())).getJSONArray("data");
		assertEquals(1, journey.length());
	}

	/** A wish of the logged-in user whose sending failed, with its picture on the sd card. */
	static com.taldatec.yueta.model.WishSummary failedWish(String content, long n) throws Exception {
		com.taldatec.yueta.model.WishSummary wish = new com.taldatec.yueta.model.WishSummary();
		wish.uid = YuetaApp.getInstance().getLoginUid();
		wish.type = 1;
		wish.content = content;
		wish.imageUrl = imageFile("wish" + n + ".jpg", 640, 640).getAbsolutePath();
		wish.time = (int) (System.currentTimeMillis() / 1000 - n);
		wish.serialNumber = n;
		wish.sendStatus = 1;
		return wish;
	}

	/** A real JPEG on the sd card, as the camera or the gallery leaves one. */
	static java.io.File imageFile(String name, int w, int h) throws Exception {
		java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), jpeg(w, h));
		return file;
	}

	@Test
	public void albumAddSwipeCoverDeleteAndResend() throws Exception {
		ServerClient me = person("me@yueta.test", "阿甲", 1);
		int uid = me.uid;
		ServerClient other = person("other@yueta.test", "丙", 2);
		HomeActivity home = myPage("me@yueta.test");

		// from the camera: capture, crop, filter, upload
		host.click(home, R.id.addPhoto);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.fromCamera).performClick();
		answerWithImage(home, android.provider.MediaStore.ACTION_IMAGE_CAPTURE, 1200, 900);
		answerWithImage(home, "com.android.camera.action.CROP", 640, 640);
		filter(home);
		host.waitFor("the first photo", () -> photos(other, uid).length() == 1 && photoAt(home, 0).status == 0);
		// from the album: pick, crop, filter, upload
		host.click(home, R.id.addPhoto);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.fromLoc).performClick();
		android.content.Intent pick = asked(home, android.content.Intent.ACTION_PICK);
		answer(home, pick, new android.content.Intent().setData(android.net.Uri.fromFile(imageFile("pick.jpg", 800, 600))));
		answerWithImage(home, "com.android.camera.action.CROP", 640, 640);
		filter(home);
		host.waitFor("the second photo", () -> photos(other, uid).length() == 2 && photoAt(home, 0).status == 0);
		assertEquals(2, home.imagesLayout.getChildCount());
		assertEquals("1/2", text(home.imageNumberMe));

		// the photo panel opens: the buttons hide; swipe to the second photo, it loads full size, set it as the cover
		host.click(home, R.id.photoPagerToplayout);
		assertEquals(View.GONE, home.findViewById(R.id.set).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.buttonLayout).getVisibility());
		home.photoPager.setCurrentItem(1);
		host.pump();
		assertEquals("2/2", text(home.imageNumberMe));
		assertSame(home.imagesLayout.getChildAt(1), home.selectedPhotoItem);
		View page = home.photoPager.findViewById(1);
		host.waitFor("the full photo", () -> page.findViewById(R.id.loadinglayout).getVisibility() == View.GONE);
		host.click(home, "设为封面");
		host.waitFor("the cover", () -> "封面设置成功".equals(AppHost.toast()));
		assertEquals(photoAt(home, 1).url, other.request("getPhotos", "album", new JSONObject().put("uid", uid)).getJSONObject("data").getString("cover"));
		home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		host.pump();
		assertEquals(View.VISIBLE, home.findViewById(R.id.set).getVisibility());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.buttonLayout).getVisibility());

		// delete the shown photo after its confirm
		host.click(home, R.id.deletebtn);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor("the photo deleted", () -> home.imagesLayout.getChildCount() == 1);
		assertEquals(1, photos(other, uid).length());

		// an upload that fails (its file gone) is sent again
		host.click(home, R.id.addPhoto);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.fromCamera).performClick();
		answerWithImage(home, android.provider.MediaStore.ACTION_IMAGE_CAPTURE, 1200, 900);
		answerWithImage(home, "com.android.camera.action.CROP", 640, 640);
		java.io.File filtered = filter(home);
		byte[] bytes = java.nio.file.Files.readAllBytes(filtered.toPath());
		filtered.delete();
		host.waitFor("the failed upload", () -> photoAt(home, 0).status == 1);
		java.nio.file.Files.write(filtered.toPath(), bytes);
		host.click(home, R.id.deletebtn);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.resend).performClick();
		host.waitFor("the photo sent again", () -> photos(other, uid).length() == 2 && photoAt(home, 0).status == 0);
	}

	static org.json.JSONArray photos(ServerClient viewer, int uid) {
		try {
			return viewer.request("getPhotos", "album", new JSONObject().put("uid", uid)).getJSONObject("data").getJSONArray("photos");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static com.taldatec.yueta.model.Photo photoAt(HomeActivity home, int i) {
		return home.mUserPage.album == null || home.mUserPage.album.photos.size() <= i ? new com.taldatec.yueta.model.Photo()
				: (com.taldatec.yueta.model.Photo) home.mUserPage.album.photos.get(i);
	}

	/** The activity the page started for a result, with this action; the start is taken off the system's list. */
	android.content.Intent asked(HomeActivity home, String action) {
		android.content.Intent intent = shadowOf(host.app()).getNextStartedActivity();
		assertNotNull("nothing started for " + action, intent);
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** The system's answer to the page's request: the result goes back to the page through its tab host. */
	void answer(HomeActivity home, android.content.Intent request, android.content.Intent data) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(host.app()).getNextStartedActivityForResult();
		System.out.println("REQ " + r.requestCode + " " + r.intent + " for " + request);
		int requestCode = r.requestCode;
		((org.robolectric.shadows.ShadowActivity) org.robolectric.shadow.api.Shadow.extract(tabs)).internalCallDispatchActivityResult("tab_Home_Activity", requestCode, Activity.RESULT_OK, data);
		host.pump();
	}

	/** The camera or the cropper: writes a real JPEG where the request asks for it, then answers OK. */
	void answerWithImage(HomeActivity home, String action, int w, int h) throws Exception {
		android.content.Intent request = asked(home, action);
		android.net.Uri out = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.nio.file.Files.write(new java.io.File(out.getPath()).toPath(), jpeg(w, h));
		answer(home, request, new android.content.Intent());
	}

	/** Runs the image filter the page asked for and hands its answer back; returns the filtered file. */
	java.io.File filter(HomeActivity home) {
		android.content.Intent request = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(com.taldatec.yueta.YueTaImageFilter.class.getName(), request.getComponent().getClassName());
		Activity filter = host.start(request);
		int requestCode = shadowOf(host.app()).getNextStartedActivityForResult().requestCode;
		android.content.Intent result = shadowOf(filter).getResultIntent();
		((org.robolectric.shadows.ShadowActivity) org.robolectric.shadow.api.Shadow.extract(tabs)).internalCallDispatchActivityResult("tab_Home_Activity", requestCode, shadowOf(filter).getResultCode(), result);
		return new java.io.File(((android.net.Uri) result.getParcelableExtra("Uri")).getPath());
	}

	static int ageOf(int y, int m, int d) {
		java.util.Calendar now = java.util.Calendar.getInstance();
		int age = now.get(java.util.Calendar.YEAR) - y;
		if (now.get(java.util.Calendar.MONTH) + 1 < m || (now.get(java.util.Calendar.MONTH) + 1 == m && now.get(java.util.Calendar.DAY_OF_MONTH) < d)) {
			age--;
		}
		return age;
	}
}
