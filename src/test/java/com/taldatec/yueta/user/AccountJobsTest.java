package com.taldatec.yueta.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.util.UserInfoKeeper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@Rule
	public AppHost host = new AppHost();

	@Test
	public void logIn() throws Exception {
		try (ServerClient other = new ServerClient().login("lily@example.com", "secret1")) {
			other.request("first_update", "user", new JSONObject().put("nick", "莉莉").put("head_img", "http://x/h.jpg"));
		}
		Activity launcher = host.launch();
		host.click(launcher, "登录");
		Activity login = host.next();
		host.type(login, R.id.password, "secret1");
		host.click(login, "登录");
		assertEquals("帐号不能为空", AppHost.toast());
		host.type(login, R.id.username, "lily@example.com");
		host.type(login, R.id.password, "wrong11");
		host.click(login, "登录");
		host.waitFor("the wrong password toast", () -> "帐号或密码错误".equals(AppHost.toast()));
		assertNull(UserInfoKeeper.getUsername(login));
		host.type(login, R.id.password, "secret1");
		host.click(login, "登录");
		Activity home = host.next();
		assertEquals(YueTaTabHome.class, home.getClass());
		assertEquals("lily@example.com", UserInfoKeeper.getUsername(home));
	}
}
