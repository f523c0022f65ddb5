/*
 * Drives the wishing screen under Robolectric from login, against a server emptied before each
 * test, and checks three rules. A send with no reply moves from status 2 to 1 and can then be
 * deleted or sent again. The text box takes no input past its byte cap, and a newline closes it. A
 * hold of the voice button for two seconds or more yields a voice wish, while a shorter one is
 * refused. Login, list and send helpers come from the sibling job tests, and holdVoiceButton is
 * the one gesture helper defined here.
 */
package com.taldatec.yueta.wishing;

import static com.taldatec.yueta.wishing.MakeWishJobsTest.homeRows;
import static com.taldatec.yueta.wishing.MakeWishJobsTest.nearby;
import static com.taldatec.yueta.wishing.MakeWishJobsTest.openWishing;
import static com.taldatec.yueta.wishing.MakeWishJobsTest.ownPage;
import static com.taldatec.yueta.wishing.MakeWishJobsTest.sendText;
import static com.taldatec.yueta.wishnearby.NearbyJobsTest.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.adapter.WishAdapter;
import com.taldatec.yueta.widget.VoiceWithBtnWidget;
import com.taldatec.yueta.wishnearby.NearbyJobsTest;
import com.taldatec.yueta.wishnearby.NearbyRulesTest;
import com.taldatec.yueta.wishnearby.WishNearbyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The rules making a wish rests on: the send status 2 turns 0 on the reply or 1 with none in 40 s; the text cap; the voice clip. */
@RunWith(RobolectricTestRunner.class)
public class MakeWishRulesTest {
	@Rule
	public AppHost host = new AppHost();

	/**
	 * Runs inside the AppHost rule, so every test starts against an empty server and no account or
	 * wish leaks from one test into the next.
	 */
	@Before
	public void emptyServer() {
		AppHost.freshServer();
	}

	/**
	 * Presses and releases the voice button as one gesture: both events share the down time t, and
	 * the up event is stamped t + millis.
	 */
	static void holdVoiceButton(VoiceWithBtnWidget voice, long millis) throws InterruptedException {
		NearbyJobsTest.layout(voice);
		View button = voice.findViewById(R.id.voiceBtn);
		View bottom = voice.findViewById(R.id.bottomlayout);
		// Coordinates are in the widget's own space: the button's offset inside bottomlayout plus
		// bottomlayout's offset inside the widget, then half the button's size for its centre;
		// this only holds while the button sits directly in that layout and the layout directly in
		// the widget.
		float x = bottom.getLeft() + button.getLeft() + button.getWidth() / 2f;
		float y = bottom.getTop() + button.getTop() + button.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Blocks the test thread for real time between press and release, rather than pausing
		// through the host.
		Thread.sleep(millis);
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void withNoReplyIn40sTheWishFailsAndCanBeDeletedOrSentAgain() throws Exception {
		// This second account is the one that later reads the nearby list, to prove that the wish
		// sent again reached the server.
		ServerClient other = person("other@yueta.test", "小红", 2, 0.01);
		person("me@yueta.test", "许愿人", 1, 0).close();
		YueTaTabHome home = NearbyJobsTest.login(host, "me@yueta.test");
		ListView homeList = ownPage(host, home);
		// From here no send gets an answer, so both wishes below stay at status 2.
		NearbyRulesTest.serverStopsAnswering(host);
		sendText(host, openWishing(host, home), "第一个心愿");
		sendText(host, openWishing(host, home), "第二个心愿");
		// pendingItem holds only the latest send, so it is the second wish that is checked.
		WishAdapter nearby = nearby();
		assertEquals("第二个心愿", nearby.pendingItem.content);
		assertEquals(2, nearby.pendingItem.sendStatus);
		assertEquals(Arrays.asList("第一个心愿", "第二个心愿"), homeRows(homeList));

		// both sends time out together, 40 s after they went
		host.waitFor(() -> false, 35000);
		// At 35 s the status is still 2; the next 10 s window brackets the 40 s timeout, so a flip
		// anywhere between 35 and 45 s passes.
		assertEquals(2, nearby.pendingItem.sendStatus);
		assertTrue(host.waitFor(() -> nearby.pendingItem.sendStatus == 1, 10000));
		// A short pause so the home list can show both rows as failed.
		host.waitFor(() -> false, 300);
		assertEquals(Arrays.asList("第一个心愿 failed", "第二个心愿 failed"), homeRows(homeList));
		ListView list = WishNearbyActivity.instance.findViewById(R.id.listViewNearBy);
		assertEquals(View.VISIBLE, NearbyJobsTest.row(list, 0).findViewById(R.id.layoutSendFail).getVisibility());

		// Reconnects before acting, so the resend below can get its reply.
		NearbyRulesTest.reconnectTo(host, AppHost.server().tcpPort());
		// Tapping the failed row opens a dialog; its delete drops the pending wish, leaving
		// pendingItem null.
		NearbyJobsTest.row(list, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		host.pump();
		assertEquals(null, nearby.pendingItem);
		// the next list still shows the other failed wish on top, which is sent again from there
		NearbyJobsTest.pullDown(list);
		host.waitFor("the first wish on top", () -> nearby.pendingItem != null);
		assertEquals("第一个心愿", nearby.pendingItem.content);
		NearbyJobsTest.row(list, 0).performClick();
		// The resend sets status 2 at once, before any reply, and the wait that follows needs
		// status 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.resend).performClick();
		assertEquals(2, nearby.pendingItem.sendStatus);
		host.waitFor("the wish sent", () -> nearby.pendingItem.sendStatus == 0);
		assertEquals(View.GONE, NearbyJobsTest.row(list, 0).findViewById(R.id.layoutSendFail).getVisibility());
		// The other account asks for the lbs list (type 3, offset 0, limit 6), and its first entry
		// must be the wish that was sent again.
		assertEquals("第一个心愿", other.request("wish", "lbs", new JSONObject().put("offset", 0).put("limit", 6).put("type", 3))
				.getJSONArray("data").getJSONObject(0).getString("content"));
	}

	@Test
	public void theTextIsCappedAt100GbkBytesAndANewlineFinishesIt() throws Exception {
		person("me@yueta.test", "许愿人", 1, 0).close();
		WishingActivity wishing = openWishing(host, NearbyJobsTest.login(host, "me@yueta.test"));
		// Tapping done with an empty text gives a toast, and the send button stays INVISIBLE.
		host.click(wishing, R.id.synopsisCharBtn);
		host.click(wishing, "完成");
		assertEquals("请输入您的心愿.", AppHost.toast());
		assertEquals(View.INVISIBLE, wishing.findViewById(R.id.sendbtn).getVisibility());

		EditText content = wishing.findViewById(R.id.content);
		// Text goes in through an InputConnection, as from a keyboard, so the field's input
		// filters and watchers run on every commit.
		InputConnection keyboard = content.onCreateInputConnection(new EditorInfo());
		// Each 海 is 2 GBK bytes, so 48 of them make 96 bytes; "ab" brings this to 98, and the 2
		// bytes left show as "1 字".
		for (int i = 0; i < 48; i++) {
			keyboard.commitText("海", 1);
		}
		keyboard.commitText("ab", 1);
		assertEquals("1 字", ((TextView) wishing.findViewById(R.id.characterNmber)).getText().toString());
		// "c" brings the total to 99; a further 海 would need 101 bytes and is refused, so the
		// length stays 48 + 2 + 1 = 51, and the single byte left shows as "0 字".
		keyboard.commitText("c", 1);
		keyboard.commitText("海", 1);
		assertEquals(51, content.getText().length());
		assertEquals("0 字", ((TextView) wishing.findViewById(R.id.characterNmber)).getText().toString());
		// A newline ends the input: the field hides, its trimmed text is copied to sendContent,
		// and the send button appears.
		keyboard.commitText("\n", 1);
		assertEquals(View.GONE, content.getVisibility());
		assertEquals(content.getText().toString().trim(), ((TextView) wishing.findViewById(R.id.sendContent)).getText().toString());
		assertEquals(View.VISIBLE, wishing.findViewById(R.id.sendbtn).getVisibility());
	}

	@Test
	public void aRecordingOf2sOrMoreIsSentAsAVoiceWishAndAShorterOneIsRefused() throws Exception {
		ServerClient other = person("other@yueta.test", "小红", 2, 0.01);
		person("me@yueta.test", "许愿人", 1, 0).close();
		WishingActivity wishing = openWishing(host, NearbyJobsTest.login(host, "me@yueta.test"));
		VoiceWithBtnWidget voice = wishing.findViewById(R.id.voiceWithBtnWidget);
		// 800 ms is below the two-second floor, so a toast appears and no send button does.
		holdVoiceButton(voice, 800);
		host.pump();
		assertEquals("录音时间过短，请重新录音", AppHost.toast());
		assertEquals(View.INVISIBLE, wishing.findViewById(R.id.sendbtn).getVisibility());
		// A 2600 ms hold is accepted; the server later reports record_time 2 for it.
		holdVoiceButton(voice, 2600);
		host.pump();
		assertEquals(View.VISIBLE, wishing.findViewById(R.id.sendbtn).getVisibility());
		host.click(wishing, "发送");
		host.waitFor("the wish sent", () -> nearby().pendingItem.sendStatus == 0);
		JSONObject seen = other.request("wish", "lbs", new JSONObject().put("offset", 0).put("limit", 6).put("type", 3))
				.getJSONArray("data").getJSONObject(0);
		assertEquals(2, seen.getInt("type"));
		assertEquals(2, seen.getInt("record_time"));
		assertTrue(seen.getString("content").endsWith(".voc"));
		// The uploaded .voc file must hold at least 32000 bytes.
		assertTrue(MakeWishJobsTest.download(seen.getString("content")).length >= 2 * 16000);
	}
}
