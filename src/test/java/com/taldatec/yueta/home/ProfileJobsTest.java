package com.taldatec.yueta.home;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.TabActivity;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YueTaTabHome;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	@Rule
	public AppHost host = new AppHost();

	@Test
	public void smoke() throws Exception {
		ServerClient a = new ServerClient().login("a1@x.com", "pw1234");
		a.request("update", "user", new JSONObject().put("nick", "阿甲").put("sex", 1).put("birth_year", 1990).put("birth_month", 3).put("birth_day", 25));
		Activity tab = host.loginFromLauncher("a1@x.com", "pw1234");
		System.out.println("after login: " + tab);
		host.click(tab, R.id.homeButton);
		HomeActivity home = (HomeActivity) ((TabActivity) tab).getLocalActivityManager().getActivity("tab_Home_Activity");
		System.out.println("home: " + home);
		host.waitFor(() -> false, 3000);
		System.out.println("name: " + ((android.widget.TextView) home.findViewById(R.id.user_name_me)).getText());
	}
}
