package com.taldatec.yueta.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taldatec.net.HttpDownloader;
import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.ServerClient;
import com.taldatec.yueta.YueTaTabHome;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.chat.ChatJobsTest;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.UploadFile;
import com.taldatec.yueta.upload.FileCategory;
import com.taldatec.yueta.upload.OssUploader;
import com.taldatec.yueta.upload.UploadException;
import com.taldatec.yueta.util.UserInfoKeeper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The message queue service against the server stand-in: log in with stored credentials and connect again after a drop, uploads and their errors. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
	static final String PASSWORD = "secret1";
	static final String STORED = "stored@yueta.test";

	@Rule
	public AppHost host = new AppHost();

	/** The app as it starts on a phone where an earlier login left its account behind. */
	public static class StoredLoginApp extends YuetaApp {
		@Override
		public void onCreate() {
			UserInfoKeeper.saveUserInfo(this, STORED, PASSWORD, 0);
			super.onCreate();
		}
	}

	@Test
	@Config(application = StoredLoginApp.class)
	public void storedAccountLogsInAtStart() throws Exception {
		int uid = register(STORED);
		List<Intent> results = listen(MessageQueueService.ACTION_AUTHERATION_RESULT);
		host.waitFor("autheration_result", () -> !results.isEmpty());

		MsgValues reply = (MsgValues) results.get(0).getSerializableExtra(MessageQueueService.KEY_INC_PMSG);
		assertEquals(uid, (int) reply.getMap("data").getIntegerValue("uid"));
		assertEquals(uid, YuetaApp.getInstance().getLoginUid());
		assertTrue(UserInfoKeeper.getToken(host.app()).length() > 0);

		// the connection drops; the next connect check with the app in front connects again and a message sent meanwhile arrives
		List<Intent> received = listen("ACTION_RECEIVE_CHAT_MESSAGE_TAB");
		host.service().connection.disconnect();
		host.waitFor("the drop", () -> !host.service().connection.isConnected());
		register("friend@yueta.test");
		try (ServerClient friend = new ServerClient().login("friend@yueta.test", PASSWORD)) {
			ChatJobsTest.send(friend, uid, "在吗", 1);
		}
		host.foreground(YueTaTabHome.class);
		host.app().sendBroadcast(new Intent(MessageQueueService.connectCheckAction));
		host.waitFor("the message", () -> !received.isEmpty());
	}

	@Test
	public void filesUploadBeforeTheMessageGoesOut() throws Exception {
		int uid = logIn("sender@yueta.test");
		try (ServerClient peer = new ServerClient().login("receiver@yueta.test", PASSWORD)) {
			List<Intent> replies = listen("com.taldatec.yueta.action.test_chat");
			send(uid, peer.uid, new File(host.app().getCacheDir(), "missing.voc"));
			host.waitFor("the failed upload", () -> !replies.isEmpty());
			assertTrue(replies.get(0).getSerializableExtra(MessageQueueService.KEY_ERROR) instanceof UploadException);

			byte[] bytes = "语音 voice \u0000\u00ff".getBytes("UTF-8");
			File voice = new File(host.app().getCacheDir(), "voice.voc");
			Files.write(voice.toPath(), bytes);
			String url = send(uid, peer.uid, voice);
			host.waitFor("the reply", () -> replies.size() > 1);
			assertTrue(replies.get(1).hasExtra(MessageQueueService.KEY_INC_PMSG));

			// the message whose upload failed never reached the server: the first push is the second message
			JSONObject push = peer.push("receive_mssage", "chat", 5000);
			assertEquals(url, push.getJSONObject("data").getString("content"));
			assertArrayEquals(bytes, new HttpDownloader().download(HttpDownloader.openConnection2(url), null));
		}
	}

	private static int register(String email) throws Exception {
		try (ServerClient client = new ServerClient()) {
			JSONObject p = new JSONObject().put("email", email).put("password", MessageQueueService.md5Hex(PASSWORD));
			return client.request("add", "user", p).getJSONObject("data").getInt("uid");
		}
	}

	private int logIn(String email) throws Exception {
		int uid = register(email);
		MessageQueueService.exchangeUser(host.app(), email, MessageQueueService.md5Hex(PASSWORD));
		host.waitFor("login", () -> YuetaApp.getInstance().getLoginUid() == uid && UserInfoKeeper.getToken(host.app()) != null);
		return uid;
	}

	/** A voice chat message as ChatController sends it: the file's URL is its content. */
	private String send(int uid, int toUid, File file) {
		UploadFile upload = OssUploader.newRequest(uid, file.getPath(), FileCategory.Chat);
		MsgValues msg = new MsgValues();
		msg.setName("send_message_p2p");
		msg.setTag("chat");
		MsgValues p = new MsgValues();
		p.putInteger("to_uid", toUid);
		p.putString("content", upload.getUrl());
		msg.putMap("p", p);
		msg.addFile(upload);
		MessageQueueService.registerMessageHandler(host.app(), true, msg, "com.taldatec.yueta.action.test_chat");
		MessageQueueService.sendMessage(host.app(), msg);
		return upload.getUrl();
	}

	private List<Intent> listen(String action) {
		List<Intent> got = new ArrayList<>();
		host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}
}
