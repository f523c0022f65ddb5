package com.taldatec.yueta.wishing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.wishnearby.WishNearbyActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WishDetailJobsTest {
	@Rule
	public AppHost host = new AppHost();

	@Test
	public void explore() throws Exception {
		ServerClient owner = new ServerClient().login("owner@x.com", "secret1");
		owner.request("update", "user", new JSONObject().put("nick", "主人").put("sex", 2));
		JSONObject r = owner.request("create_wish", "wish", new JSONObject().put("type", 1).put("content", "想去看海").put("image_url", "").put("latitude", 30.66).put("longitude", 104.06));
		System.out.println("WISH " + r);
		ServerClient v = new ServerClient().login("visitor@x.com", "secret2");
		v.request("update", "user", new JSONObject().put("nick", "访客").put("sex", 1).put("head_img", AppHost.server().filesUrl() + "/h/v.png"));
		v.close();
		Activity home = host.loginFromLauncher("visitor@x.com", "secret2");
		System.out.println("HOME " + home);
		host.waitFor(() -> false, 3000);
		System.out.println("NEARBY " + WishNearbyActivity.instance);
		android.app.TabActivity tab = (android.app.TabActivity) home;
		System.out.println("TAB cur " + tab.getTabHost().getCurrentView() + " act " + tab.getLocalActivityManager().getCurrentActivity());
		ListView lv = (ListView) WishNearbyActivity.instance.findViewById(com.taldatec.yueta.R.id.listViewNearBy);
		System.out.println("ROWS " + lv.getAdapter().getCount() + " children " + lv.getChildCount());
		Activity a = shadowOf(host.app()).getNextStartedActivity() == null ? null : null;
	}
}
