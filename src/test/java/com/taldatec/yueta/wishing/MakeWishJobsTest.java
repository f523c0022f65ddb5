/*
 * Runs making a wish end to end from the main tabs against an emptied test server: picking,
 * cropping and filtering a photo, typing the wish, sending it, then finding it on the own page, in
 * the nearby list and in another user's nearby query. The second test binds three sharing accounts
 * and checks what the send passes to the QQ and Weibo libraries; the two Robolectric shadows
 * record each call and then run the real method. The static helpers are package-visible, and the
 * recorded calls and sign-in properties are cleared after every test.
 */
package com.taldatec.yueta.wishing;

import static com.taldatec.yueta.wishnearby.NearbyJobsTest.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.adapter.WishAdapter;
import com.taldatec.yueta.util.AuthStore;
import com.taldatec.yueta.wishnearby.NearbyJobsTest;
import com.taldatec.yueta.wishnearby.WishNearbyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 5, jobs 4-5: making a wish from the main screen, and sharing it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.tauth", "com.share.sdk.core.api"}, shadows = {MakeWishJobsTest.QqCalls.class, MakeWishJobsTest.WeiboPosts.class})
public class MakeWishJobsTest {
	@Rule
	public AppHost host = new AppHost();

	@Before
	public void emptyServer() {
		// Emptying the server first keeps accounts and wishes from other tests out of the lists
		// checked here.
		AppHost.freshServer();
	}

	@After
	public void noSignInAccounts() {
		for (String key : new String[] {"stub.qq.openid", "stub.qq.nick", "stub.weibo.uid", "stub.weibo.nick"}) {
			System.clearProperty(key);
		}
		// The recording lists are static, so without clearing they would carry calls into the next
		// test.
		QqCalls.calls.clear();
		WeiboPosts.posted.clear();
	}

	/** Watches what the app asks of the QQ stand-in, which then does the work. */
	@Implements(className = "com.tencent.tauth.c", isInAndroidSdk = false)
	public static class QqCalls {
		static final List<String> calls = new ArrayList<>();
		@RealObject Object real;

		@Implementation
		protected void a(String graphPath, Bundle params, String method, com.tencent.tauth.a_2 listener, Object state) {
			// Each entry is the graph path, followed, when parameters are given, by ":" and the
			// content, or the comment if there is no content.
			calls.add(graphPath + (params == null ? "" : ":" + params.getString("content", params.getString("comment"))));
			// After recording, the real method runs, so sign-in and posting still happen.
			Shadow.directlyOn(real, "com.tencent.tauth.c", "a", ClassParameter.from(String.class, graphPath), ClassParameter.from(Bundle.class, params),
					ClassParameter.from(String.class, method), ClassParameter.from(com.tencent.tauth.a_2.class, listener), ClassParameter.from(Object.class, state));
		}
	}

	/** Watches the statuses the app posts through the Weibo stand-in, which then does the work. */
	@Implements(className = "com.share.sdk.core.api.ShareRequester", isInAndroidSdk = false)
	public static class WeiboPosts {
		static final List<String> posted = new ArrayList<>();
		@RealObject Object real;

		@Implementation
		protected void share(String content, String file, String lat, String lon, com.c.a.a.b.h listener) {
			// Recorded as content@lat,lon, the form the sharing test compares with.
			posted.add(content + "@" + lat + "," + lon);
			Shadow.directlyOn(real, "com.share.sdk.core.api.ShareRequester", "share", ClassParameter.from(String.class, content), ClassParameter.from(String.class, file),
					ClassParameter.from(String.class, lat), ClassParameter.from(String.class, lon), ClassParameter.from(com.c.a.a.b.h.class, listener));
		}
	}

	/** From the main screen: 许愿, the album, a picture picked and cropped as the system's screens would; returns the wishing screen. */
	static WishingActivity openWishing(AppHost host, YueTaTabHome home) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.click(home, "许愿");
		// 许愿 opens a dialog; fromLoc is its album choice, which starts the picker for a result on
		// the main activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.fromLoc).performClick();
		ShadowActivity main = shadowOf((Activity) home);
		ShadowActivity.IntentForResult pick = main.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(host.app().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A blank 64x64 PNG serves as the picked picture; its content is not checked later.
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		main.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = main.getNextStartedActivityForResult();
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop's output is written at 640x640 as the system crop would, and the answer carries
		// an empty intent, so the app reads the picture from the output it named.
		try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
			Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		main.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult filter = main.getNextStartedActivityForResult();
		// The filter activity runs for real and its result goes back; the next activity started is
		// the wishing screen.
		Activity filtered = host.start(filter.intent);
		main.receiveResult(filter.intent, shadowOf(filtered).getResultCode(), shadowOf(filtered).getResultIntent());
		return host.next();
	}

	/** In text mode: the wish typed, 完成, 发送. */
	static void sendText(AppHost host, WishingActivity wishing, String text) {
		// This button switches the wishing screen to text mode.
		host.click(wishing, R.id.synopsisCharBtn);
		host.type(wishing, R.id.content, text);
		host.click(wishing, "完成");
		host.click(wishing, "发送");
	}

	/** The nearby wishes list's adapter: row 0 is the wish being sent. */
	static WishAdapter nearby() {
		ListView list = WishNearbyActivity.instance.findViewById(R.id.listViewNearBy);
		// The list has header views, so its adapter is the header wrapper and the wish adapter is
		// the one inside it.
		return (WishAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Opens the own page's tab and waits for the page; returns its wish list. */
	static ListView ownPage(AppHost host, YueTaTabHome home) {
		host.click(home, R.id.homeButton);
		View page = home.getCurrentActivity().getWindow().getDecorView();
		// The own page opens in the tab host's current activity; the test account's nick 许愿人
		// appearing shows the page has loaded.
		host.waitFor("the own page", () -> AppHost.findByText(page, "许愿人") != null);
		return page.findViewById(R.id.refreshlistview);
	}

	/** The own page's wish rows: the text, and "failed" where the row shows the failure mark. */
	static List<String> homeRows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows without a wish text are skipped.
			if (row.findViewById(R.id.wish) != null) {
				rows.add(((TextView) row.findViewById(R.id.wish)).getText() + (row.findViewById(R.id.mark).getVisibility() == View.VISIBLE ? " failed" : ""));
			}
		}
		return rows;
	}

	static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void aWishWithAPhotoIsSentAndShowsNearbyForAnotherPerson() throws Exception {
		ServerClient other = person("other@yueta.test", "小红", 2, 0.01);
		person("me@yueta.test", "许愿人", 1, 0).close();
		YueTaTabHome home = NearbyJobsTest.login(host, "me@yueta.test");
		ListView homeList = ownPage(host, home);

		WishingActivity wishing = openWishing(host, home);
		ImageView photo = wishing.findViewById(R.id.bg_image);
		assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
		host.click(wishing, R.id.synopsisCharBtn);
		host.type(wishing, R.id.content, "一起去看海");
		// After five characters the counter reads 45, the characters still left out of 50.
		assertEquals("45 字", ((TextView) wishing.findViewById(R.id.characterNmber)).getText().toString());
		host.click(wishing, "完成");
		assertEquals("一起去看海", ((TextView) wishing.findViewById(R.id.sendContent)).getText().toString());
		host.click(wishing, "发送");
		// Sending closes the wishing screen and switches to the nearby tab, where the wish stays
		// pending until the server answers with an id and status 0.
		assertTrue(wishing.isFinishing());
		assertEquals("tab_Nearby_Activity", home.getTabHost().getCurrentTabTag());
		assertEquals("一起去看海", nearby().pendingItem.content);
		host.waitFor("the wish sent", () -> nearby().pendingItem.sendStatus == 0 && nearby().pendingItem.wishId > 0);
		// The own page, opened before sending, now lists the new wish too.
		assertEquals(Arrays.asList("一起去看海"), homeRows(homeList));

		// The other user's nearby query returns the wish with the sender's nick, a distance within
		// 5 of 1112 and an image that downloads.
		JSONObject seen = other.request("wish", "lbs", new JSONObject().put("offset", 0).put("limit", 6).put("type", 3))
				.getJSONArray("data").getJSONObject(0);
		assertEquals("一起去看海", seen.getString("content"));
		assertEquals("许愿人", seen.getString("nick"));
		assertEquals(1112, seen.getDouble("distance"), 5);
		assertTrue(download(seen.getString("image_url")).length > 0);
	}

	@Test
	public void sharingBindsQqTencentAndWeiboAndSendsTheEditedText() throws Exception {
		System.setProperty("stub.qq.openid", "QQ10086");
		System.setProperty("stub.qq.nick", "QQ小王");
		System.setProperty("stub.weibo.uid", "123456");
		System.setProperty("stub.weibo.nick", "微博小王");
		person("me@yueta.test", "许愿人", 1, 0).close();
		YueTaTabHome home = NearbyJobsTest.login(host, "me@yueta.test");
		WishingActivity wishing = openWishing(host, home);
		host.click(wishing, R.id.synopsisCharBtn);
		host.type(wishing, R.id.content, "分享的心愿");
		host.click(wishing, "完成");
		TextView hint = wishing.findViewById(R.id.sharePr);
		assertEquals("点亮图标，分享心愿", hint.getText().toString());

		// QQ zone asks to bind first; confirming signs in with the stub properties and stores the
		// token and nick, and the hint turns to the share text once an account is bound.
		host.click(wishing, R.id.btn_qzone);
		AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未绑定QQ帐户", shadowOf(bind).getTitle().toString());
		bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		assertTrue(wishing.qzoneBound);
		assertEquals("QQ10086", AuthStore.getTencentToken(wishing).get(1));
		assertEquals("QQ小王", AuthStore.getQqNickname(wishing));
		assertEquals("我刚刚用#暖暖#许下了一个心愿", hint.getText().toString());
		// Tencent Weibo binds with no dialog once QQ is bound.
		host.click(wishing, R.id.btn_tencentweibo);
		assertTrue(wishing.tencentBound);
		host.click(wishing, R.id.btn_sina);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump();
		assertTrue(wishing.sinaBound);
		assertTrue(AuthStore.getSinaToken(wishing).a());
		assertEquals("微博小王", AuthStore.getSinaNickname(wishing));

		((View) hint.getParent()).performClick();
		ShadowActivity.IntentForResult edit = shadowOf((Activity) wishing).getNextStartedActivityForResult();
		ShareEdActivity editor = host.start(edit.intent);
		// Text of spaces only is refused and the editor stays; the accepted text is trimmed, as
		// the recorded shares show.
		host.type(editor, R.id.content, "   ");
		host.click(editor, "保存");
		assertEquals("请输入你要同步的内容", AppHost.toast());
		assertFalse(editor.isFinishing());
		host.type(editor, R.id.content, " 来看看我的心愿 ");
		host.click(editor, "保存");
		assertTrue(editor.isFinishing());
		shadowOf((Activity) wishing).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		host.click(wishing, "发送");
		// One send makes three QQ calls (the user info fetch, the weibo post and the zone share,
		// the last two with the edited text) and one Weibo status.
		host.waitFor("the shares", () -> QqCalls.calls.size() == 3 && WeiboPosts.posted.size() == 1);
		assertEquals(Arrays.asList("user/get_simple_userinfo", "t/add_pic_t:来看看我的心愿", "share/add_share:来看看我的心愿"), QqCalls.calls);
		double[] here = NearbyJobsTest.HERE;
		// The status carries the location cut to six decimals, computed here the same way: (int)
		// (x * 1e6) / 1e6.
		assertEquals("来看看我的心愿@" + (int) (here[0] * 1e6) / 1e6 + "," + (int) (here[1] * 1e6) / 1e6, WeiboPosts.posted.get(0));
		// Sharing does not stop the wish itself from being sent.
		host.waitFor("the wish sent", () -> nearby().pendingItem.sendStatus == 0);
	}
}
