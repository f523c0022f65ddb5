/*
 * Robolectric tests of the own profile page and other people's pages, each driven from the
 * launcher against the shared test server. Each test first sets up accounts and data with
 * ServerClient requests. It then logs in through AppHost, works the screens with clicks, pumps and
 * waits, and checks both the views and what the server now holds. The helpers near the end do what
 * the system would do: they copy intents through a parcel, answer camera, cropper and filter
 * requests with real JPEG files, and hand activity results to the home tab through the tab host by
 * reflection. The tabs field is filled at login, and open and result both depend on it.
 */
package com.taldatec.yueta.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaImageFilter;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.Message2;
import com.taldatec.yueta.model.Photo;
import com.taldatec.yueta.model.Visitor;
import com.taldatec.yueta.model.WishDetail;
import com.taldatec.yueta.model.WishSummary;
import com.taldatec.yueta.options.BlackListActivity;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.widget.VoiceWithBtnWidget;
import com.taldatec.yueta.widget.YueTaPlayer;
import com.taldatec.yueta.wishing.WishDetailMyActivity;
import com.taldatec.yueta.wishnearby.NearbyRulesTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

/** Issue 7: the profile's jobs, each from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/**
	 * Before each test the rule makes sure the server is running. After each test it tears down
	 * the activities and the service it started and clears the app's static singletons, so tests
	 * do not leak state into one another.
	 */
	@Rule
	public AppHost host = new AppHost();

	/**
	 * Set by myPage, or directly after loginFromLauncher. It must be set before open, answer,
	 * result or filter run, because they open pages from it or route results through it.
	 */
	YueTaTabHome tabs;

	/**
	 * Runs before any test body, so the camera, cropper and imageFile can write under the external
	 * storage directory from the start.
	 */
	@Before
	public void sdCard() {
		// the phone has its sd card in, where the camera and the cropper write
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A JPEG of the given size, put in the file store; returns its url. */
	static String storeImage(String path) throws Exception {
		// The store path is added to the file store's base URL, so the returned URL is the one the
		// app later downloads from.
		String url = AppHost.server().filesUrl() + path;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.getOutputStream().write(jpeg(64, 64));
		// A non-200 reply fails the test here, during setup, rather than later as a missing image.
		assertEquals(200, c.getResponseCode());
		return url;
	}

	/**
	 * A new BufferedImage starts with every pixel zero, so the picture is plain black. Only its
	 * size matters: the tests check decoded widths such as 64 and 82 against it.
	 */
	static byte[] jpeg(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bytes);
		return bytes.toByteArray();
	}

	/**
	 * Static, so the count goes on across the test instances JUnit creates in one JVM. The first
	 * test gets 'A', the second 'B', and so on.
	 */
	static final AtomicInteger RUNS = new AtomicInteger();
	/** Tests share the stand-in: each test's people get its own mark in their emails and nicks. */
	final String run = String.valueOf((char) ('A' + RUNS.getAndIncrement()));

	String mail(String name) {
		return name + run + "@yueta.test";
	}

	String nick(String nick) {
		return nick + run;
	}

	/** An account with a nick and a head image (so login goes straight to the tabs). */
	ServerClient person(String name, String nick, int sex) throws Exception {
		// The password is the same for every account. loginFromLauncher uses the same one later,
		// so the two must stay equal.
		ServerClient c = new ServerClient().login(mail(name), "secret1");
		// The head image is stored under an avastar/ path built from the email, so every account's
		// image URL is unique.
		c.request("update", "user", new JSONObject().put("nick", nick(nick)).put("sex", sex).put("head_img", storeImage("avastar/" + mail(name) + ".jpg")));
		return c;
	}

	/** Logs in from the launcher and opens the third tab, the own page, loaded. */
	HomeActivity myPage(String name) {
		// The location is given to the shadow LocationManager before login, so the app has a GPS
		// fix once it starts. Pages that show distances measure from this point.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.744359);
		here.setLongitude(104.043469);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// The cast only holds if login opens the tab home directly, which is why person gives each
		// account a nick and a head image.
		tabs = (YueTaTabHome) host.loginFromLauncher(mail(name), "secret1");
		host.click(tabs, R.id.homeButton);
		// "tab_Home_Activity" is the home tab's id in the local activity manager. result() hands
		// results to the same id.
		HomeActivity home = (HomeActivity) tabs.getLocalActivityManager().getActivity("tab_Home_Activity");
		// loadingAll is false once the page's loading is done, so the assertions that follow see
		// the full profile.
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
		// Sex 1 for this account and 2 for the others. The later "她关注了你" check relies on the fan
		// being sex 2.
		ServerClient me = person("me", "阿甲", 1);
		me.request("update", "user", new JSONObject().put("birth_year", 1990).put("birth_month", 3).put("birth_day", 25)
				.put("intro_t", 1).put("intro_c", "喜欢爬山").put("job", "工程师").put("industrys", "it").put("tag", "旅行|美食|电影|读书|音乐"));
		ServerClient fan = person("fan", "粉丝", 2);
		fan.request("add_follow", "relation", new JSONObject().put("uid", fan.uid).put("f_uid", me.uid));
		me.request("add_follow", "relation", new JSONObject().put("uid", me.uid).put("f_uid", fan.uid));
		for (int i = 1; i <= 6; i++) {
			// Six visits are made, but only five visitor views are expected below, so the header
			// row shows fewer than all visitors.
			person("v" + i, "访客" + i, 2).request("index", "page", new JSONObject().put("uid", me.uid));
		}
		HomeActivity home = myPage("me");

		assertEquals(nick("阿甲"), text(home, R.id.user_name_me));
		assertEquals(ageOf(1990, 3, 25) + "岁", text(home, R.id.user_age_me));
		// A birthday of March 25 falls under 白羊座.
		assertEquals("白羊座", text(home, R.id.user_constellation_me));
		assertEquals("粉丝 1", text(home, R.id.fans_me));
		assertEquals("关注 1", text(home, R.id.attention_me));
		// The check waits for a decoded bitmap 64 pixels wide, the size storeImage writes. A
		// placeholder drawable or a scaled copy would not pass.
		host.waitFor("the head image", () -> firstImage(home.findViewById(R.id.user_icon_me)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) firstImage(home.findViewById(R.id.user_icon_me)).getDrawable()).getBitmap().getWidth() == 64);
		assertEquals("喜欢爬山", text(home, R.id.user_wish_text_me));
		assertEquals("工程师", text(home, R.id.job_me));
		assertEquals(5, ((ViewGroup) home.findViewById(R.id.visitors_me)).getChildCount());
		ViewGroup labels = home.findViewById(R.id.label_tablelayout_me);
		// Five tags fill two rows, and the fifth tag, 音乐, opens the second row.
		assertEquals(2, labels.getChildCount());
		assertEquals("音乐", ((TextView) labels.getChildAt(1).findViewById(R.id.label_item1)).getText().toString());
		// The completeness figure arrives on its own schedule, so the test waits for it. The album
		// and the journey are still missing, as the next line shows.
		host.waitFor("the completeness", () -> text(home, R.id.degreeOfCompletion).equals("63%"));
		assertEquals("待完善：相册,心路历程,", text(home, R.id.improved));

		// the next start shows the stored page before any reply
		assertEquals(nick("阿甲"), YuetaDatabaseHelper.getInstance(home).getUserPage(me.uid).nick);
		// Built directly rather than through host.start, so AppHost does not track it. That is why
		// it is paused, stopped and destroyed by hand at the end.
		ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class).setup();
		// Checked right after setup, with no pump, so the values can only have come from the
		// database cache.
		assertEquals(nick("阿甲"), text(again.get(), R.id.user_name_me));
		assertEquals("喜欢爬山", text(again.get(), R.id.user_wish_text_me));
		again.pause().stop().destroy();
	}

	@Test
	public void someonesPageFromAVisitorTap() throws Exception {
		ServerClient me = person("me", "阿甲", 1);
		ServerClient ta = person("ta", "小乙", 2);
		ta.request("update", "user", new JSONObject().put("job", "老师").put("industrys", "edu").put("tag", "跑步"));
		// This visit puts me in her visitor list, which the page later expects to show exactly
		// once.
		ta.request("index", "page", new JSONObject().put("uid", me.uid));
		HomeActivity mine = myPage("me");
		com.baidu.mapapi.GeoPoint here = YuetaApp.getInstance().getMapClient().getGeoPoint();
		// The heartbeat places her 0.01 degrees of latitude north of the app's own point. That is
		// about 1.11 km, the distance expected below.
		ta.request("heart", "user", new JSONObject().put("latitude", here.getLatitudeE6() / 1e6 + 0.01).put("longitude", here.getLongitudeE6() / 1e6));
		// My own visitor list fills in when she appears; tapping the row opens her page.
		host.waitFor("a visitor", () -> ((ViewGroup) mine.findViewById(R.id.visitors_me)).getChildCount() == 1);
		((ViewGroup) mine.findViewById(R.id.visitors_me)).getChildAt(0).performClick();
		HomeActivity page = host.next();
		host.waitFor("her page", () -> !page.loadingAll);
		assertEquals("me once, in front of her visitors", 1, ((ViewGroup) page.findViewById(R.id.visitors_ta)).getChildCount());

		assertEquals(nick("小乙"), text(page, R.id.user_name_ta));
		assertEquals("1.11km", text(page, R.id.user_distance));
		// 刚刚 is TimeFormat's text for a time less than a minute ago, so her heartbeat must be that
		// recent.
		assertEquals("刚刚", text(page, R.id.user_time));
		assertEquals("老师", text(page, R.id.job_ta));
		assertEquals("她的标签", text(page, R.id.label_title_ta));
		assertEquals("关注", text(page, R.id.relationText));
		assertEquals(View.VISIBLE, page.findViewById(R.id.pullb).getVisibility());
		host.click(page, "聊天");
		// The chat intent is only read here, not started, so the test checks the extras the page
		// put in it.
		Intent chat = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(ta.uid, chat.getIntExtra("com.taldatec.yueta.key.to_uid", 0));
		assertEquals(nick("小乙"), ((Message2) chat.getSerializableExtra("com.taldatec.yueta.key.contact")).getNick());

		// the official account: once followed, it can't be unfollowed nor blacklisted
		HomeActivity.openProfile(page, false, 10001);
		HomeActivity team = host.next();
		host.waitFor("the team's page", () -> !team.loadingAll);
		assertEquals(View.GONE, team.findViewById(R.id.pullb).getVisibility());
		host.click(team, R.id.relationBtn);
		// The first tap follows; the test waits until the button text changes to confirm it.
		host.waitFor("the follow", () -> text(team, R.id.relationText).equals("取消关注"));
		host.click(team, R.id.relationBtn);
		// The second tap is refused with a toast, and the button text stays the same.
		assertEquals("抱歉, 悠悠团队不能取消关注", AppHost.toast());
		assertEquals("取消关注", text(team, R.id.relationText));
	}

	@Test
	public void wishesOnAPageTenAtATimeAndFailedOnesResentOrDeleted() throws Exception {
		ServerClient ta = person("ta", "小乙", 2);
		String picture = storeImage("wish/ta.jpg");
		for (int i = 1; i <= 12; i++) {
			// Twelve wishes, so the first page of ten leaves two for the "更多" page.
			ta.request("create_wish", "wish", new JSONObject().put("type", 1).put("content", "心愿" + i).put("image_url", picture));
		}
		person("me", "阿甲", 1);
		tabs = (YueTaTabHome) host.loginFromLauncher(mail("me"), "secret1");

		HomeActivity.openProfile(tabs, false, ta.uid);
		HomeActivity page = host.next();
		host.waitFor("her wishes", () -> page.adapter.getCount() == 10);
		assertEquals("更多", text(page.loadMoreText));
		// Selecting past the last row and reporting an idle scroll makes the list ask for the next
		// page.
		page.listView.setSelection(page.adapter.getCount() + 1);
		host.pump();
		page.onScrollStateChanged(page.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.waitFor("the next page", () -> page.adapter.getCount() == 12);
		// Index 11 holds the oldest wish, so wishes are listed newest first.
		assertEquals("心愿1", ((WishSummary) page.adapter.getItem(11)).content);
		// Once every wish has been loaded, the load-more text is empty.
		assertEquals("", text(page.loadMoreText));

		// The row is built straight from the adapter, outside the list, so its icon click can be
		// tested without scrolling.
		View row = page.adapter.getView(0, null, page.listView);
		row.findViewById(R.id.wishIcon).performClick();
		host.waitFor("the large photo", () -> page.maxImageView.getDrawable() instanceof BitmapDrawable);
		// Position 1 is the first wish, 心愿12, as the extra checked below shows; the list has a row
		// before it.
		page.listView.performItemClick(row, 1, 0);
		Intent detail = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(WishDetailMyActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("心愿12", ((WishDetail) detail.getSerializableExtra("WISH_ID")).content);
		// Finishing her page lets the next pump destroy it, and the own tab is used from here on.
		page.finish();

		// your own failed wishes: one sent again, one deleted
		host.click(tabs, R.id.homeButton);
		HomeActivity mine = (HomeActivity) tabs.getLocalActivityManager().getActivity("tab_Home_Activity");
		host.waitFor("the own page", () -> !mine.loadingAll);
		// two wishes whose sending failed, as the wishing screen leaves them and tells
		YuetaDatabaseHelper db = YuetaDatabaseHelper.getInstance(tabs);
		// Both rows are written straight to the local database, with serial numbers 71 and 72, as
		// the wishing screen leaves a failed send.
		db.insertWishSend(db.getWritableDatabase(), failedWish("去看海", 71));
		db.insertWishSend(db.getWritableDatabase(), failedWish("去爬山", 72));
		// The broadcast tells the own page to reload, which brings the two failed wishes into its
		// list.
		YuetaApp.getInstance().sendSendWishWriteBroadcast(null);
		host.waitFor("the failed wishes", () -> mine.adapter.getCount() == 2);
		assertEquals(View.VISIBLE, mine.adapter.getView(0, null, mine.listView).findViewById(R.id.mark).getVisibility());
		mine.listView.performItemClick(null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.resend).performClick();
		// A wish id above zero shows that the server accepted the resent wish.
		host.waitFor("the wish sent", () -> mine.adapter.getCount() == 2 && mine.adapter.getItem(1) != null
				&& ((WishSummary) mine.adapter.getItem(1)).wishId > 0);
		mine.listView.performItemClick(null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		// Checked with no pump, so deleting a failed wish takes effect in the same call.
		assertEquals(1, mine.adapter.getCount());
		assertTrue(db.getUnsentWishSends().isEmpty());
		// Only the resent wish reaches her journey on the server; the deleted one never does.
		JSONArray journey = ta.request("get_journey", "wish", new JSONObject().put("uid", YuetaApp.getInstance().getLoginUid())).getJSONArray("data");
		assertEquals(1, journey.length());
	}

	/** A wish of the logged-in user whose sending failed, with its picture on the sd card. */
	static WishSummary failedWish(String content, long n) throws Exception {
		WishSummary wish = new WishSummary();
		wish.uid = YuetaApp.getInstance().getLoginUid();
		wish.type = 1;
		wish.content = content;
		wish.imageUrl = imageFile("wish" + n + ".jpg", 640, 640).getAbsolutePath();
		// Now minus n seconds, so wish 72 is one second older than wish 71.
		wish.time = (int) (System.currentTimeMillis() / 1000 - n);
		wish.serialNumber = n;
		// sendStatus 1 is the value these tests use for a wish whose send failed.
		wish.sendStatus = 1;
		return wish;
	}

	/** A real JPEG on the sd card, as the camera or the gallery leaves one. */
	static File imageFile(String name, int w, int h) throws Exception {
		// Written under DCIM/Camera on external storage, which needs the media state set in
		// sdCard.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), jpeg(w, h));
		return file;
	}

	@Test
	public void albumAddSwipeCoverDeleteAndResend() throws Exception {
		ServerClient me = person("me", "阿甲", 1);
		int uid = me.uid;
		// The two album photos already on the server are what the album row shows before anything
		// is added.
		me.request("addPhoto", "album", new JSONObject().put("uid", uid).put("url", storeImage("album/" + uid + "/first.jpg")));
		me.request("addPhoto", "album", new JSONObject().put("uid", uid).put("url", storeImage("album/" + uid + "/second.jpg")));
		ServerClient other = person("other", "丙", 2);
		HomeActivity home = myPage("me");
		host.waitFor("the album", () -> home.imagesLayout.getChildCount() == 2);

		// from the camera: capture, crop, filter, upload
		host.click(home, R.id.addPhoto);
		ShadowDialog.getLatestDialog().findViewById(R.id.fromCamera).performClick();
		// The camera's photo is 1200x900; the crop then produces a 640x640 square.
		answerWithImage(MediaStore.ACTION_IMAGE_CAPTURE, 1200, 900);
		answerWithImage("com.android.camera.action.CROP", 640, 640);
		filter();
		// Both the server count and the local status of the newest photo are checked. photoAt
		// returns an empty Photo until the album has that index, so the condition never throws
		// while waiting.
		host.waitFor("the camera's photo", () -> photos(other, uid).length() == 3 && photoAt(home, 0).status == 0);
		// from the album: pick, crop, filter, upload
		host.click(home, R.id.addPhoto);
		ShadowDialog.getLatestDialog().findViewById(R.id.fromLoc).performClick();
		asked(Intent.ACTION_PICK);
		answer(new Intent().setData(Uri.fromFile(imageFile("pick.jpg", 800, 600))));
		answerWithImage("com.android.camera.action.CROP", 640, 640);
		filter();
		host.waitFor("the album's photo", () -> photos(other, uid).length() == 4 && photoAt(home, 0).status == 0);
		assertEquals(4, home.imagesLayout.getChildCount());
		// The counter starts at 1 for the first photo, so four photos read "1/4".
		assertEquals("1/4", text(home.imageNumberMe));

		// the photo panel opens and the buttons hide; a swipe to the second one from the server loads it full size
		host.click(home, R.id.photoPagerToplayout);
		assertEquals(View.GONE, home.findViewById(R.id.set).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.buttonLayout).getVisibility());
		assertEquals(View.VISIBLE, home.functionButton.getVisibility());
		// Item 2 is the third photo, so the counter reads "3/4" and the third album view becomes
		// the selected one.
		home.photoPager.setCurrentItem(2);
		host.pump();
		assertEquals("3/4", text(home.imageNumberMe));
		assertSame(home.imagesLayout.getChildAt(2), home.selectedPhotoItem);
		// The pager page is found by an id equal to its index.
		View page = home.photoPager.findViewById(2);
		// The full-size download is complete when the size text reads 100%. The loading layout is
		// then gone.
		host.waitFor("the full photo", () -> "100%".equals(text((TextView) page.findViewById(R.id.filesize))));
		assertEquals(View.GONE, page.findViewById(R.id.loadinglayout).getVisibility());
		// the newest photo becomes the cover
		home.photoPager.setCurrentItem(0);
		host.pump();
		host.click(home, "设为封面");
		host.waitFor("the cover", () -> "封面设置成功".equals(AppHost.toast()));
		assertSame(home.imagesLayout.getChildAt(0), home.mainPhotoItem);
		assertEquals(photoAt(home, 0).url, other.request("getPhotos", "album", new JSONObject().put("uid", uid)).getJSONObject("data").getString("cover"));
		// The back key closes the panel and brings back the buttons it hid.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.pump();
		assertEquals(View.VISIBLE, home.findViewById(R.id.set).getVisibility());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.buttonLayout).getVisibility());

		// the shown photo is deleted after its confirm
		host.click(home, R.id.deletebtn);
		// The photo is deleted only once the confirm dialog's positive button is pressed; local
		// and server counts both drop to three.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor("the photo deleted", () -> home.imagesLayout.getChildCount() == 3);
		assertEquals(3, photos(other, uid).length());

		// an upload that fails (its file gone) is sent again once the file is back
		host.click(home, R.id.addPhoto);
		ShadowDialog.getLatestDialog().findViewById(R.id.fromCamera).performClick();
		answerWithImage(MediaStore.ACTION_IMAGE_CAPTURE, 1200, 900);
		answerWithImage("com.android.camera.action.CROP", 640, 640);
		// filter hands back its result, and the upload starts at the next pump. Deleting the file
		// before that pump makes the upload fail, and status 1 marks the failure.
		File filtered = filter();
		byte[] bytes = Files.readAllBytes(filtered.toPath());
		filtered.delete();
		host.waitFor("the failed upload", () -> photoAt(home, 0).status == 1);
		// Putting the same bytes back lets the resend, offered through the delete button's dialog,
		// succeed.
		Files.write(filtered.toPath(), bytes);
		host.click(home, R.id.deletebtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.resend).performClick();
		host.waitFor("the photo sent again", () -> photos(other, uid).length() == 4 && photoAt(home, 0).status == 0);
	}

	@Test
	public void headImageFromTheAlbumIsUploadedAndStored() throws Exception {
		person("me", "阿甲", 1);
		ServerClient other = person("other", "丙", 2);
		HomeActivity home = myPage("me");
		host.click(home, R.id.user_icon_me);
		ShadowDialog.getLatestDialog().findViewById(R.id.fromLoc).performClick();
		asked(Intent.ACTION_PICK);
		answer(new Intent().setData(Uri.fromFile(imageFile("face.jpg", 800, 800))));
		answerWithImage("com.android.camera.action.CROP", 640, 640);
		filter();
		int uid = YuetaApp.getInstance().getLoginUid();
		// The wait ends once the page's head URL is non-null and equals the one kept in the login
		// info, so the new image has been saved locally.
		host.waitFor("the new head image", () -> home.headImageUrl != null
				&& home.headImageUrl.equals(UserInfoKeeper.getLoginInfo(home).getString("head_img", "")));
		assertEquals(home.headImageUrl, other.request("index", "page", new JSONObject().put("uid", uid)).getJSONObject("data").getString("head_img"));
		assertEquals(200, ((HttpURLConnection) new URL(home.headImageUrl).openConnection()).getResponseCode());
		// the header shows it, cut to 82x82
		ImageView icon = firstImage((ViewGroup) home.findViewById(R.id.user_icon_me));
		// The header shows the image 82 pixels wide, although the cropper wrote 640x640.
		assertEquals(82, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void followUnfollowFriendAndBlacklistedEitherWay() throws Exception {
		ServerClient ta = person("ta", "小乙", 2);
		ServerClient blocker = person("blocker", "丁", 2);
		ServerClient blocked = person("blocked", "戊", 1);
		ServerClient me = person("me", "阿甲", 1);
		// She already follows me, so my follow makes us friends, and the friend prompt is
		// expected.
		ta.request("add_follow", "relation", new JSONObject().put("uid", ta.uid).put("f_uid", me.uid));
		blocker.request("add_black", "relation", new JSONObject().put("uid", blocker.uid).put("f_uid", me.uid));
		me.request("add_black", "relation", new JSONObject().put("uid", me.uid).put("f_uid", blocked.uid));
		myPage("me");

		HomeActivity page = open(ta.uid);
		assertEquals("关注", text(page, R.id.relationText));
		host.click(page, R.id.relationBtn);
		host.waitFor("the follow", () -> "关注成功".equals(AppHost.toast()));
		assertEquals("取消关注", text(page, R.id.relationText));
		assertEquals(View.VISIBLE, page.findViewById(R.id.relationPrompt).getVisibility());
		assertEquals("你们已互相关注，成为好友了", text(page, R.id.relationPrompt));
		// Waits up to 5000 ms for a relation push to her and expects type "20".
		assertEquals("20", ta.push("rec", "relation", 5000).getJSONObject("data").getString("type"));
		host.click(page, "返回");
		HomeActivity again = open(ta.uid);
		assertEquals("粉丝 1", text(again, R.id.fans_ta));
		// The toast count is taken before the unfollow, to prove that the unfollow shows exactly
		// one toast.
		int toasts = ShadowToast.shownToastCount();
		host.click(again, R.id.relationBtn);
		host.waitFor("the unfollow", () -> "已取消关注".equals(AppHost.toast()));
		assertEquals("关注", text(again, R.id.relationText));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Read from the server: the unfollow leaves her with zero fans.
		assertEquals(0, ta.request("index", "page", new JSONObject().put("uid", ta.uid)).getJSONObject("data").getInt("fans_num"));

		HomeActivity blockersPage = open(blocker.uid);
		host.click(blockersPage, R.id.relationBtn);
		host.waitFor("232", () -> "你已经被对方拉入黑名单.".equals(AppHost.toast()));
		HomeActivity blockedPage = open(blocked.uid);
		host.click(blockedPage, R.id.relationBtn);
		host.waitFor("233", () -> "你已经将对方拉入黑名单.".equals(AppHost.toast()));
		// After the refused follow, the button still reads 关注.
		assertEquals("关注", text(blockedPage, R.id.relationText));
	}

	@Test
	public void blacklistFromTheirPage() throws Exception {
		ServerClient ta = person("ta", "小乙", 2);
		person("me", "阿甲", 1);
		HomeActivity mine = myPage("me");
		HomeActivity page = open(ta.uid);
		host.click(page, "拉黑");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming 拉黑 opens the blacklist screen and finishes her page. My own page and the tabs
		// stay open, and nothing else is started.
		Activity blacklist = host.next();
		assertEquals(BlackListActivity.class, blacklist.getClass());
		assertEquals("拉黑成功", AppHost.toast());
		assertTrue(page.isFinishing());
		assertFalse(mine.isFinishing());
		assertFalse(tabs.isFinishing());
		assertNull(shadowOf(host.app()).getNextStartedActivity());
		// Her nick, with this test's mark, has to appear somewhere visible in the blacklist.
		host.waitFor("her in the blacklist", () -> AppHost.findByText(blacklist.getWindow().getDecorView(), nick("小乙")) != null);
	}

	@Test
	public void editProfileTagsAndIntroSavedAndShown() throws Exception {
		person("ta", "小乙", 2);
		person("me", "阿甲", 1).request("update", "user", new JSONObject().put("birth_year", 1990).put("birth_month", 3).put("birth_day", 25));
		HomeActivity home = myPage("me");
		// With only a nick, a head image and a birthday filled in, completeness starts at 18%.
		host.waitFor("the completeness", () -> text(home, R.id.degreeOfCompletion).equals("18%"));

		// the profile: a taken nick gets 210, then nick, job, industry and birthday are saved
		host.click(home, "编辑资料");
		UserEdActivity ed = next();
		// Her nick is already taken, so saving it is refused with a toast and the editor stays
		// open.
		host.type(ed, R.id.userName, nick("小乙"));
		host.click(ed, "保存");
		host.waitFor("210", () -> "此昵称已被占用，请换一个".equals(AppHost.toast()));
		host.type(ed, R.id.userName, nick("甲子"));
		host.type(ed, R.id.userJob, "编辑");
		// The view tagged "cul" sets the industry shown later as 文化/传媒.
		ed.getWindow().getDecorView().findViewWithTag("cul").performClick();
		host.click(ed, R.id.birth);
		((DatePicker) ed.findViewById(R.id.date_picker)).updateDate(1995, 6, 30);
		assertEquals("1995-07-30", text(ed, R.id.birth));
		host.click(ed, "保存");
		returned(ed);
		assertEquals(nick("甲子"), text(home, R.id.user_name_me));
		// July 30 falls under 狮子座; the age comes from ageOf on the same date.
		assertEquals("狮子座", text(home, R.id.user_constellation_me));
		assertEquals(ageOf(1995, 7, 30) + "岁", text(home, R.id.user_age_me));
		assertEquals("编辑", text(home, R.id.job_me));
		assertEquals("文化/传媒", text(home, R.id.job_profession_me));
		assertEquals("+8%", text(home, R.id.addDegreeOfCompletion));

		// the tags: three from the first page
		((View) home.findViewById(R.id.label_prompt_me).getParent()).performClick();
		host.pump();
		UserEdLabelActivity labels = next();
		GridView jobs = (GridView) ((ViewGroup) labels.findViewById(R.id.label_pager)).getChildAt(0);
		for (int i = 0; i < 3; i++) {
			// Picks the first three items of the first grid page; the counter then reads 3 of the
			// 20 allowed.
			jobs.performItemClick(null, i, i);
		}
		assertEquals("已有标签(3/20)", text(labels, R.id.tx_label_count));
		host.click(labels, "保存");
		returned(labels);
		ViewGroup rows = home.findViewById(R.id.label_tablelayout_me);
		assertEquals("教师", ((TextView) rows.getChildAt(0).findViewById(R.id.label_item3)).getText().toString());
		assertEquals("+25%", text(home, R.id.addDegreeOfCompletion));

		// the intro: text, cut at 200 GBK bytes
		View intro = (View) home.findViewById(R.id.user_wish_prompt).getParent();
		intro.performClick();
		host.pump();
		UserSynopsisActivity synopsis = next();
		host.click(synopsis, R.id.synopsisCharBtn);
		// A 很 takes 2 GBK bytes, so 120 of them would be 240 bytes. The 200-byte cut keeps 100
		// characters, as the next line expects.
		typeByKeys(synopsis.findViewById(R.id.content), "很".repeat(120));
		assertEquals(100, text(synopsis, R.id.content).length());
		host.click(synopsis, "保存");
		returned(synopsis);
		assertEquals("很".repeat(100), text(home, R.id.user_wish_text_me));
		assertEquals("+12%", text(home, R.id.addDegreeOfCompletion));

		// then a recorded voice: uploaded, shown as a player that plays
		intro.performClick();
		host.pump();
		UserSynopsisActivity voice = next();
		host.click(voice, R.id.synopsisVoiceBtn);
		// Three seconds of holding is enough for a clip; record asserts that the widget ends in
		// state 10.
		record((VoiceWithBtnWidget) voice.findViewById(R.id.voiceWithBtnWidget), 3);
		host.click(voice, "保存");
		returned(voice);
		YueTaPlayer player = home.findViewById(R.id.user_wish_voice_me);
		assertEquals(View.VISIBLE, player.getVisibility());
		// The uploaded voice URL answers 200. Tapping the player then reaches status 2, playing.
		assertEquals(200, ((HttpURLConnection) new URL(player.url).openConnection()).getResponseCode());
		player.performClick();
		host.waitFor("the voice playing", () -> player.status == 2);
	}

	@Test
	public void visitorsTwentyAtATimeRefreshedAndOpened() throws Exception {
		int me = person("me", "阿甲", 1).uid;
		ServerClient first = null;
		for (int i = 1; i <= 22; i++) {
			ServerClient v = person("v" + i, "访客" + i, 2);
			v.request("index", "page", new JSONObject().put("uid", me));
			// Only the first visitor's client is kept; it later reads the visits of another
			// visitor's page.
			first = i == 1 ? v : first;
		}
		HomeActivity home = myPage("me");
		host.click(home, "更多访客");
		VisitorsActivity visitors = host.next();
		host.waitFor("the first twenty", () -> visitors.adapter.getCount() == 20);
		// The newest visitor, 访客22, comes first, so twenty rows run from 访客22 down to 访客3.
		assertEquals(nick("访客22"), text((TextView) visitors.adapter.getView(0, null, visitors.listView).findViewById(R.id.name)));
		visitors.listView.setSelection(visitors.adapter.getCount() + 1);
		host.pump();
		visitors.listView.onScrollStateChanged(visitors.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.waitFor("the last two", () -> visitors.adapter.getCount() == 22);
		// The last two rows bring the list to 访客1, the oldest.
		assertEquals(nick("访客1"), ((Visitor) visitors.visitors.get(21)).nick);

		// pulled down from the top, the list starts again from the newest
		pullDown(visitors);
		assertTrue(visitors.listView.isRefreshing());
		host.waitFor("the refresh", () -> !visitors.listView.isRefreshing());
		// A pull to refresh drops the rows loaded later and starts again at one page of twenty.
		assertEquals(20, visitors.adapter.getCount());

		// a tap opens the visitor's page, and that visit is recorded there
		visitors.listView.performItemClick(null, 20, 0);
		HomeActivity page = host.next();
		host.waitFor("the page", () -> !page.loadingAll);
		assertEquals(nick("访客3"), text(page, R.id.user_name_ta));
		// Opening 访客3's page is recorded as my visit, so my uid tops that page's visits.
		JSONArray theirs = first.request("get_visits", "relation", new JSONObject().put("uid", page.mUserId)).getJSONArray("data");
		assertEquals(me, theirs.getJSONObject(0).getInt("uid"));

		// a refresh with no reply in 40 s warns and ends with an empty list, which the list view shows
		NearbyRulesTest.serverStopsAnswering(host);
		pullDown(visitors);
		// The wait is 45 s, enough to cover the app's 40 s timeout for the refresh.
		assertTrue(host.waitFor(() -> !visitors.listView.isRefreshing(), 45000));
		assertEquals("网络不给力，请稍后重试", AppHost.toast());
		// With no rows left, the list's count is only its header and footer views.
		assertEquals(visitors.listView.getHeaderViewsCount() + visitors.listView.getFooterViewsCount(), visitors.listView.getCount());
		// Reconnects to the server's port, so later tests find the app connected.
		NearbyRulesTest.reconnectTo(host, AppHost.server().tcpPort());
	}

	private void pullDown(VisitorsActivity visitors) {
		visitors.listView.setSelection(0);
		host.pump();
		// Every event uses the same timestamp. The finger goes down at y 20 and moves in 100-pixel
		// steps to 1220 before lifting, far enough to pass the pull threshold.
		long t = SystemClock.uptimeMillis();
		for (int y = 0; y <= 1200; y += 100) {
			visitors.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 20 + y, 0));
		}
		visitors.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1220, 0));
	}

	@Test
	public void systemMessagesFromPushesNewestFirstBadgeClearedOnReturn() throws Exception {
		ServerClient me = person("me", "阿甲", 1);
		int wish = me.request("create_wish", "wish", new JSONObject().put("type", 1).put("content", "去看海").put("image_url", storeImage("wish/me.jpg")))
				.getJSONObject("data").getInt("wish_id");
		ServerClient fan = person("fan", "粉丝", 2);
		ServerClient commenter = person("commenter", "路人", 1);
		HomeActivity home = myPage("me");
		for (int i = 0; i < 19; i++) {
			commenter.request("create_comment", "wish", new JSONObject().put("wish_id", wish).put("type", 1).put("content", "早" + i));
		}
		// The 1.1 s pauses put the follow and the last comment in later whole seconds, so they
		// sort after the nineteen comments and the last comment comes first.
		Thread.sleep(1100);
		fan.request("add_follow", "relation", new JSONObject().put("uid", fan.uid).put("f_uid", me.uid));
		Thread.sleep(1100);
		commenter.request("create_comment", "wish", new JSONObject().put("wish_id", wish).put("type", 1).put("content", "一起去"));
		// Nineteen comments, one follow and one more comment make 21 notices on the badge.
		host.waitFor("the badge", () -> home.msgButton.getVisibility() == View.VISIBLE && "21".equals(text(home.msgButton)));

		host.click(home, R.id.msg);
		SystemMessageActivity messages = next();
		// Only 20 of the 21 notices fit on the first page.
		assertEquals("a page of 20", 20, messages.listView.getAdapter().getCount());
		View newest = messages.listView.getAdapter().getView(0, null, messages.listView);
		assertEquals(nick("路人"), text((TextView) newest.findViewById(R.id.textViewName)));
		assertEquals("一起去", text((TextView) newest.findViewById(R.id.textViewContent)));
		View older = messages.listView.getAdapter().getView(1, null, messages.listView);
		assertEquals(nick("粉丝"), text((TextView) older.findViewById(R.id.textViewName)));
		assertEquals("她关注了你", text((TextView) older.findViewById(R.id.textViewContent)));
		// Each of the twenty rows is selected in turn; the badge is expected to keep only the
		// notice past the page.
		for (int i = 0; i < 20; i++) {
			messages.listView.setSelection(i);
			host.pump();
		}
		host.click(messages, "返回");
		returned(messages);
		assertEquals("the 21st, past the page, is left", "1", text(home.msgButton));
		// the commenter's avatar on a notice opens the commenter's page
		newest.findViewById(R.id.layoutleft).performClick();
		assertEquals(commenter.uid, ((HomeActivity) next()).mUserId);
	}

	/** Types as a keyboard does: one character at a time at the cursor. */
	static void typeByKeys(EditText edit, String text) {
		edit.requestFocus();
		for (int i = 0; i < text.length(); i++) {
			// Each character goes in at the cursor, so the field's input handling sees one
			// character at a time, as with a keyboard, and not one paste.
			edit.getText().insert(edit.getSelectionStart(), text.substring(i, i + 1));
		}
	}

	/** Holds the record button for some seconds, as a finger would. */
	void record(VoiceWithBtnWidget widget, int seconds) {
		View button = widget.findViewById(R.id.voiceBtn);
		int[] at = new int[2];
		int[] origin = new int[2];
		button.getLocationInWindow(at);
		widget.getLocationInWindow(origin);
		// Touch events sent to the widget use its own coordinates, so the button's window position
		// minus the widget's, plus half the button's size, gives the button's centre.
		float x = at[0] - origin[0] + button.getWidth() / 2f;
		float y = at[1] - origin[1] + button.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		widget.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// A condition that never holds just keeps pumping the looper for the hold time plus 300
		// ms.
		host.waitFor(() -> false, seconds * 1000L + 300);
		widget.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		host.pump();
		assertEquals(10, widget.state);
	}

	/** The next screen the app started, given its intent as the system does: a copy through a parcel, extras and all. */
	<T extends Activity> T next() {
		final Intent[] found = new Intent[1];
		host.waitFor("an activity to start", () -> (found[0] = shadowOf(host.app()).getNextStartedActivity()) != null);
		// Started from a parcelled copy, so extras arrive as the system would deliver them, for
		// example a Serializable extra as a new copy.
		return host.start(parceled(found[0]));
	}

	static Intent parceled(Intent intent) {
		// A null intent stays null, so callers can pass an editor's result intent even when none
		// was set.
		if (intent == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Reading must start from position 0, where writeToParcel began.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** The editing screen saved and closed: its result goes back to the page as the system hands it. */
	void returned(Activity editor) {
		host.waitFor("the save", editor::isFinishing);
		// The request code is the one the page used to start the editor. The result goes through
		// the tab host, as the system would deliver it.
		result(shadowOf(host.app()).getNextStartedActivityForResult().requestCode, shadowOf(editor).getResultCode(), parceled(shadowOf(editor).getResultIntent()));
		host.pump();
	}

	static ImageView firstImage(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Goes depth first and returns the first ImageView found in child order. A subtree
			// with no image yields null and the search moves on; null at the end means none.
			View found = child instanceof ViewGroup ? firstImage((ViewGroup) child) : child;
			if (found instanceof ImageView) {
				return (ImageView) found;
			}
		}
		return null;
	}

	/** Someone's page, opened as an avatar tap does, loaded. */
	HomeActivity open(int uid) {
		HomeActivity.openProfile(tabs, false, uid);
		HomeActivity page = host.next();
		host.waitFor("the page of " + uid, () -> !page.loadingAll);
		return page;
	}

	static JSONArray photos(ServerClient viewer, int uid) {
		try {
			// Wraps checked exceptions in AssertionError, so waitFor lambdas can call it.
			return viewer.request("getPhotos", "album", new JSONObject().put("uid", uid)).getJSONObject("data").getJSONArray("photos");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Photo photoAt(HomeActivity home, int i) {
		// An empty Photo stands for a missing album or index, so conditions that read status keep
		// waiting instead of failing.
		return home.mUserPage.album == null || home.mUserPage.album.photos.size() <= i ? new Photo()
				: (Photo) home.mUserPage.album.photos.get(i);
	}

	/** The activity the page started for a result, with this action; the start is taken off the system's list. */
	Intent asked(String action) {
		// Takes the start off the system's list, so the next call sees the request after it.
		Intent intent = shadowOf(host.app()).getNextStartedActivity();
		assertNotNull("nothing started for " + action, intent);
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** The system's answer to the page's request: the result goes back to the page through its tab host. */
	void answer(Intent data) {
		// The request code is taken from the latest start-for-result, so requests must be answered
		// in the order they were made.
		result(shadowOf(host.app()).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, data);
		host.pump();
	}

	/** As the system hands a result to a tab's activity: through the tab host, by the tab's id. */
	void result(int requestCode, int resultCode, Intent data) {
		try {
			// Activity.dispatchActivityResult is not public, so it is called by reflection with
			// its six-parameter form. Called on the tabs with "tab_Home_Activity" as the target,
			// it routes the result to the home tab's activity.
			Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
					String.class, int.class, int.class, Intent.class, android.app.ComponentCaller.class, String.class);
			dispatch.setAccessible(true);
			dispatch.invoke(tabs, "tab_Home_Activity", requestCode, resultCode, data, null, "ACTIVITY_RESULT");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The camera or the cropper: writes a real JPEG where the request asks for it, then answers OK. */
	void answerWithImage(String action, int w, int h) throws Exception {
		Intent request = asked(action);
		// The request's EXTRA_OUTPUT URI gives the file path where the app expects the image to be
		// written.
		Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), jpeg(w, h));
		// An empty intent with RESULT_OK is enough, because the image is already at the path the
		// request named.
		answer(new Intent());
	}

	/** Runs the image filter the page asked for and hands its answer back (the upload starts at the next pump); returns the filtered file. */
	File filter() {
		Intent request = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(YueTaImageFilter.class.getName(), request.getComponent().getClassName());
		// host.start sets the filter up and pumps, so its result is ready to read right away.
		Activity filter = host.start(request);
		int requestCode = shadowOf(host.app()).getNextStartedActivityForResult().requestCode;
		Intent result = shadowOf(filter).getResultIntent();
		result(requestCode, shadowOf(filter).getResultCode(), result);
		// The filtered image's location comes back in the "Uri" extra of the filter's result.
		return new File(((Uri) result.getParcelableExtra("Uri")).getPath());
	}

	static int ageOf(int y, int m, int d) {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - y;
		// Calendar months count from 0, hence the +1. For a birthday on 3/25, a current date of
		// 3/24 takes one year off and 3/25 does not.
		if (now.get(Calendar.MONTH) + 1 < m || (now.get(Calendar.MONTH) + 1 == m && now.get(Calendar.DAY_OF_MONTH) < d)) {
			age--;
		}
		return age;
	}
}
