package com.taldatec.yueta.wishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatec.net.CoordinateConverter;
import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.wishnearby.WishNearbyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Issue 5, jobs 4-5: making a wish from the main screen and sharing it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MakeWishJobsTest {
	@Rule
	public AppHost host = new AppHost();

	static final double[] HERE = CoordinateConverter.convert(30.0, 104.0);

	static ServerClient person(String email, String nick, int sex, double dNorth) throws Exception {
		ServerClient c = new ServerClient().login(email, "secret1");
		c.request("first_update", "user", new JSONObject().put("uid", c.uid).put("nick", nick)
				.put("head_img", AppHost.server().filesUrl() + "head/" + c.uid + ".png").put("sex", sex)
				.put("birth_year", "1990").put("birth_month", "3").put("birth_day", "25")
				.put("latitude", HERE[0] + dNorth).put("longitude", HERE[1]));
		return c;
	}

	YueTaTabHome login(String email) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.0);
		fix.setLongitude(104.0);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		return (YueTaTabHome) host.loginFromLauncher(email, "secret1");
	}

	/** From the main screen: 许愿, the album, a picture picked and cropped as the system screens would; returns the wishing screen. */
	WishingActivity openWishing(YueTaTabHome home) throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		host.click(home, "许愿");
		ShadowDialog.getLatestDialog().findViewById(R.id.fromLoc).performClick();
		host.pump();
		ShadowActivity main = shadowOf((Activity) home);
		ShadowActivity.IntentForResult pick = main.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(host.app().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		main.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = main.getNextStartedActivityForResult();
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
			Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		main.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult filter = main.getNextStartedActivityForResult();
		Activity filtered = host.start(filter.intent);
		main.receiveResult(filter.intent, shadowOf(filtered).getResultCode(), shadowOf(filtered).getResultIntent());
		return host.next();
	}

	static com.taldatec.yueta.adapter.WishAdapter nearby() {
		android.widget.ListView list = (android.widget.ListView) WishNearbyActivity.instance.findViewById(R.id.listViewNearBy);
		return (com.taldatec.yueta.adapter.WishAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static List<String> homeRows(android.widget.ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView t = row.findViewById(R.id.wish);
			View mark = row.findViewById(R.id.mark);
			out.add((t == null ? "?" : t.getText()) + (mark != null && mark.getVisibility() == View.VISIBLE ? "(failed)" : ""));
		}
		return out;
	}

	@Test
	public void makeWish() throws Exception {
		ServerClient other = person("other@yueta.test", "小红", 2, 0.01);
		person("me@yueta.test", "我", 1, 0).close();
		YueTaTabHome home = login("me@yueta.test");
		host.click(home, R.id.homeButton);
		android.widget.ListView homeList = (android.widget.ListView) home.getCurrentActivity().findViewById(R.id.refreshlistview);
		host.click(home, R.id.nearbyButton);
		WishingActivity wishing = openWishing(home);
		System.out.println("wishing " + wishing);
		host.click(wishing, R.id.synopsisCharBtn);
		host.type(wishing, R.id.content, "一起去看海");
		System.out.println("counter " + ((TextView) wishing.findViewById(R.id.characterNmber)).getText());
		host.click(wishing, "完成");
		host.click(wishing, "发送");
		System.out.println("toast " + AppHost.toast() + " finishing " + wishing.isFinishing());
		System.out.println("pending " + nearby().pendingItem);
		System.out.println("tab " + home.getTabHost().getCurrentTabTag() + " home rows " + homeRows(homeList));
		host.waitFor("sent", () -> nearby().pendingItem.sendStatus == 0);
		System.out.println("pending " + nearby().pendingItem + " home rows " + homeRows(homeList));
		JSONArray near = other.request("wish", "lbs", new JSONObject().put("latitude", HERE[0] + 0.01).put("longitude", HERE[1]).put("offset", 0).put("limit", 6).put("type", 3)).getJSONArray("data");
		System.out.println("other sees " + near);
	}
}
