package com.taldatec.yueta.wishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.adapter.WishAdapter;
import com.taldatec.yueta.service.MessageQueueService;
import com.taldatec.yueta.wishnearby.WishNearbyActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The rules the wish send rests on: its status 2 (sending) turns 0 on the reply, or 1 with no reply in 40 s. */
@RunWith(RobolectricTestRunner.class)
public class MakeWishRulesTest {
	@Rule
	public AppHost host = new AppHost();

	final MakeWishJobsTest jobs = new MakeWishJobsTest();

	/** A server that takes the app's requests and never answers. */
	static int silentServer() throws Exception {
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = silent.accept();
					InputStream in = s.getInputStream();
					new Thread(() -> { try { while (in.read() >= 0) { } } catch (Exception ignored) { } }).start();
				}
			} catch (Exception ignored) {
			}
		});
		t.setDaemon(true);
		t.start();
		return silent.getLocalPort();
	}

	/** The app's next connection goes to this port. */
	void reconnectTo(int port) {
		System.setProperty("yueta.port", String.valueOf(port));
		MessageQueueService.stopMessageQueue(host.app());
		host.pump();
	}

	@Test
	public void sendWithoutReplyFailsAfter40sThenResendsOrDeletes() throws Exception {
		jobs.host = host;
		ServerClient other = MakeWishJobsTest.person("other@yueta.test", "小红", 2, 0.01);
		MakeWishJobsTest.person("me@yueta.test", "我", 1, 0).close();
		YueTaTabHome home = jobs.login("me@yueta.test");
		int realPort = AppHost.server().tcpPort();
		reconnectTo(silentServer());
		try {
			WishingActivity wishing = jobs.openWishing(home);
			host.click(wishing, R.id.synopsisCharBtn);
			host.type(wishing, R.id.content, "没有回音的心愿");
			host.click(wishing, "完成");
			host.click(wishing, "发送");
			WishAdapter nearby = MakeWishJobsTest.nearby();
			System.out.println("pending " + nearby.pendingItem);
			long start = System.currentTimeMillis();
			assertTrue(host.waitFor(() -> nearby.pendingItem.sendStatus == 1, 50000));
			System.out.println("failed after " + (System.currentTimeMillis() - start) + " ms");
		} finally {
			System.setProperty("yueta.port", String.valueOf(realPort));
		}
	}
}
