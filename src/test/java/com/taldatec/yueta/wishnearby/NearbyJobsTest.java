package com.taldatec.yueta.wishnearby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {
	@Rule
	public AppHost host = new AppHost();

	static ServerClient person(String email, String nick, int sex, double lat, double lng) throws Exception {
		ServerClient c = new ServerClient().login(email, "secret1");
		c.request("first_update", "user", new JSONObject().put("uid", c.uid).put("nick", nick).put("head_img", AppHost.server().filesUrl() + "head/" + email)
				.put("sex", sex).put("birth_year", "1990").put("birth_month", "1").put("birth_day", "1")
				.put("latitude", lat).put("longitude", lng));
		return c;
	}

	void setPosition(double lat, double lng) {
		LocationManager lm = (LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ServerClient me = person("me@x.com", "我", 1, 30.0, 104.0);
		ServerClient other = person("o@x.com", "她", 2, 30.01, 104.0);
		other.request("create_wish", "wish", new JSONObject().put("sponsor_user_id", other.uid).put("type", 1).put("content", "hello").put("image_url", "").put("record_time", 0));
		setPosition(30.0, 104.0);
		Activity home = host.loginFromLauncher("me@x.com", "secret1");
		System.out.println("opened " + home + " cur " + ((YueTaTabHome) home).getCurrentActivity());
		host.waitFor(() -> false, 3000);
		System.out.println("adapter " + WishNearbyActivity.adapter + " count " + (WishNearbyActivity.adapter == null ? -1 : WishNearbyActivity.adapter.getCount()));
	}
}
