/*
 * Checks the settings rules that need no long flow: the switch defaults, what a QQ account may not
 * do, the notice on an empty blacklist, and rating without a market. Each test logs a fresh
 * account in from the launcher and opens its settings through optionsOf, clicking the home tab and
 * then its settings button.
 */
package com.taldatec.yueta.options;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.chat.ChatJobsTest;
import com.taldatec.yueta.util.NotificationSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the settings rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h900dp")
public class OptionsRulesTest {
	@Rule
	public AppHost host = new AppHost();

	final String tag = Long.toString(System.nanoTime() % 100000000L, 36);

	/**
	 * Clears the sign-in properties these tests set, because they last for the whole JVM.
	 */
	@After
	public void forgetSignIns() {
		System.clearProperty("stub.qq.openid");
		System.clearProperty("stub.weibo.uid");
		System.clearProperty("stub.weibo.nick");
		System.clearProperty("stub.weibo.head");
	}

	YueTaOptionsActivity optionsOf(Activity tabs) {
		host.click(tabs, R.id.homeButton);
		host.click(((YueTaTabHome) tabs).getLocalActivityManager().getCurrentActivity(), "设置");
		return host.next();
	}

	YueTaOptionsActivity emailAccountOptions() throws Exception {
		// The account's own client is closed before the launcher logs in with the same address.
		ChatJobsTest.account("me" + tag + "@x.com", "我" + tag, 1, 30.0, 104.0).close();
		return optionsOf(host.loginFromLauncher("me" + tag + "@x.com", "secret1"));
	}

	@Test
	public void untouchedSwitchesHaveSoundAndNoticesOn() throws Exception {
		YueTaOptionsActivity options = emailAccountOptions();
		// Untouched, the switches are speaker off, sound on, vibration off and notices on, and
		// NotificationSettings reports the same four values.
		assertFalse(OptionsJobsTest.checked(options, R.id.check1));
		assertTrue(OptionsJobsTest.checked(options, R.id.check2));
		assertFalse(OptionsJobsTest.checked(options, R.id.check3));
		assertTrue(OptionsJobsTest.checked(options, R.id.check4));
		assertFalse(NotificationSettings.isSpeakerOn(options));
		assertTrue(NotificationSettings.isSoundOn(options));
		assertFalse(NotificationSettings.isVibrateOn(options));
		assertTrue(NotificationSettings.isReceiveOn(options));
	}

	@Test
	public void aQqAccountCannotUnbindQqNorChangeAPassword() throws Exception {
		String openId = "QQ" + tag;
		// A login with an openid makes a QQ account on the server, which is then given a nick and
		// a 64-by-64 head image.
		try (ServerClient qq = new ServerClient().login(openId, "111111")) {
			String head = AppHost.server().filesUrl() + "head/" + qq.uid + ".jpg";
			ChatJobsTest.put(head, ChatJobsTest.jpeg(64, 64));
			qq.request("update", "user", new JSONObject().put("nick", "企鹅" + tag).put("head_img", head));
		}
		System.setProperty("stub.qq.openid", openId);
		Activity launcher = host.launch();
		host.click(launcher, R.id.qq_login_layout);
		YueTaOptionsActivity options = optionsOf(host.next());
		// An account that signed in with QQ hides the QQ bind button, disables its unbinding and
		// hides the password change.
		assertEquals(View.GONE, options.findViewById(R.id.bind_qq).getVisibility());
		assertFalse(options.bindQqLayout.isEnabled());
		assertEquals(View.GONE, options.findViewById(R.id.change_psw).getVisibility());

		System.setProperty("stub.weibo.uid", "1876543210");
		System.setProperty("stub.weibo.nick", "微博" + tag);
		System.setProperty("stub.weibo.head", AppHost.server().filesUrl() + "none.jpg");
		host.click(options, R.id.bind_sina_weibo);
		// Weibo can still be bound to a QQ account, as the enabled layout shows.
		host.waitFor("the Weibo binding", () -> options.bindWeiboLayout.isEnabled());
	}

	@Test
	public void anEmptyBlacklistShowsItsNotice() throws Exception {
		host.click(emailAccountOptions(), "黑名单");
		BlackListActivity list = host.next();
		host.waitFor("the notice", () -> list.noBlackView.getVisibility() == View.VISIBLE);
		// An empty list shows only the notice, and the remove button and the list are hidden.
		assertEquals(View.GONE, list.removeButton.getVisibility());
		assertEquals(View.GONE, list.listView.getVisibility());
	}

	@Test
	public void withoutAMarketTheRatingAsksForOne() throws Exception {
		YueTaOptionsActivity options = emailAccountOptions();
		// With activity checking on, starting an intent that no activity handles throws, so the
		// market intent fails and the screen shows a toast instead.
		shadowOf(host.app()).checkActivities(true);
		host.click(options, "给暖暖打分");
		assertEquals("请安装电子市场,为暖暖打分吧.", AppHost.toast());
	}
}
