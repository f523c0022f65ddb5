/*
 * Checks chat rules against the app's database, chat manager and broadcast handling under
 * Robolectric: message state changes, time headers in the chat list, summary text per message
 * type, and how a conversation's gateway is stored and decoded. Each test starts logged in as ME
 * through loggedIn. It builds rows with mine or hers and saves them with store. It reads the
 * conversation with HER back as a list of states with states. The shared counter n gives every
 * stored message a new, rising sequence, which the tests then use as the message's id.
 */
package com.taldatec.yueta.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.taldatec.yueta.AppHost;
import com.taldatec.yueta.R;
import com.taldatec.yueta.YuetaApp;
import com.taldatec.yueta.chatnotify.ChatMessageManager;
import com.taldatec.yueta.contact.LatestContactAdapter;
import com.taldatec.yueta.contact2.YuetaDatabaseHelper;
import com.taldatec.yueta.model.ChatMessage;
import com.taldatec.yueta.model.ContentType;
import com.taldatec.yueta.model.Direction;
import com.taldatec.yueta.model.Gateway;
import com.taldatec.yueta.model.Message2;
import com.taldatec.yueta.model.MessageState;
import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.model.ReadStatus;
import com.taldatec.yueta.util.UserInfoKeeper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules chatting rests on: message states, time headers, summaries, the gateway of a conversation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h900dp")
public class ChatRulesTest {
	@Rule
	public AppHost host = new AppHost();

	/**
	 * Fixed uids: ME is the logged-in user and HER is the only peer in every conversation here.
	 */
	private static final int ME = 500;
	private static final int HER = 600;
	private YuetaDatabaseHelper db;
	/**
	 * Pre-incremented by mine and hers, so the first stored message gets sequence 1001.
	 */
	private long n = 1000;

	@Before
	public void loggedIn() {
		// The current uid and the login info (uid, sex, nick) are saved before any message is
		// stored or any chat screen opens.
		UserInfoKeeper.saveUid(host.app(), ME);
		MsgValues info = new MsgValues();
		info.putInteger("uid", ME);
		info.putInteger("sex", 1);
		info.putString("nick", "我");
		UserInfoKeeper.saveLoginInfo(host.app(), info);
		db = YuetaDatabaseHelper.getInstance(host.app());
	}

	@Test
	public void messageStatesChangeOnlyAlongTheirOwnPaths() {
		ChatMessageManager chats = YuetaApp.getInstance().getChatManager();
		// Two outgoing messages still Sending and one incoming NotRead; only the incoming one
		// counts as unread, hence 1.
		long delivered = store(mine("一", 0, MessageState.Sending));
		long lost = store(mine("二", 0, MessageState.Sending));
		store(hers("三", 0));
		assertEquals(1, db.countUnreadMessagesWith(HER));

		// Once delivered is moved to NotRead, markSendingAsError returns false for it and changes
		// nothing, while lost, still Sending, turns to SendError.
		db.updateChatMessageState(delivered, MessageState.NotRead);
		assertFalse("a late timeout leaves a delivered message alone", db.markSendingAsError(delivered));
		assertTrue(db.markSendingAsError(lost));
		// States come in storage order: delivered, lost, then her message.
		assertEquals(List.of(MessageState.NotRead, MessageState.SendError, MessageState.NotRead), states());

		// clearMessagesFrom(HER) acts as her read notice: only my NotRead outgoing message becomes
		// Read, and my failed one and her incoming one keep their states.
		chats.clearMessagesFrom(HER);
		assertEquals("her read notice turns my delivered message read, nothing else",
				List.of(MessageState.Read, MessageState.SendError, MessageState.NotRead), states());
		// notifyMessagesRead(HER) marks her incoming message read, which brings the unread count
		// to 0.
		chats.notifyMessagesRead(HER);
		assertEquals("opening the chat reads her message", List.of(MessageState.Read, MessageState.SendError, MessageState.Read), states());
		assertEquals(0, db.countUnreadMessagesWith(HER));

		// A fourth message is stored as Sending and also sent back as the request extra of a
		// send-answer broadcast that carries no other extra; the test expects that to count as an
		// error answer.
		Intent failed = new Intent("com.taldatec.action.receive_send_chat_message");
		MsgValues request = mine("四", 0, MessageState.Sending);
		store((ChatMessage) request);
		failed.putExtra("com.taldatec.yueta.key.req_msg", request);
		// Idling first lets earlier broadcasts finish, so clearing the record leaves only intents
		// caused by this answer to be checked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(host.app()).clearBroadcastIntents();
		host.app().sendBroadcast(failed);
		shadowOf(Looper.getMainLooper()).idle();
		// Index 3 is the fourth message, the one just failed.
		assertEquals("an error answer fails the message", MessageState.SendError, states().get(3));
		assertTrue("and the chat is told", shadowOf(host.app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.taldatec.action.chat_message_data_updated".equals(i.getAction())));

		// Removing lost drops the SendError at index 1, so the list is delivered (Read), hers
		// (Read), the fourth (SendError).
		chats.removeMessage(lost);
		assertEquals(List.of(MessageState.Read, MessageState.Read, MessageState.SendError), states());
	}

	@Test
	public void aTimeHeaderShowsOnlyAfterMoreThanTenMinutes() {
		// Times are seconds, one hour in the past. Gaps: 600 s to the second message (exactly ten
		// minutes, no header), 601 s to the third (header), 30 s to the fourth (no header); the
		// first row always gets one.
		int t = (int) (System.currentTimeMillis() / 1000) - 3600;
		store(hers("一", t));
		store(mine("二", t + 600, MessageState.NotRead));
		store(hers("三", t + 1201));
		store(mine("四", t + 1231, MessageState.NotRead));
		Intent open = new Intent(host.app(), ChatActivity.class).putExtra("com.taldatec.yueta.key.to_uid", HER);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		// Idling 50 ms lets the list lay out its rows before the first four children are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ListView rows = chat.findViewById(R.id.chat_list);
		List<Integer> shown = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			shown.add(rows.getChildAt(i).findViewById(R.id.time_container).getVisibility());
		}
		assertEquals(List.of(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), shown);
	}

	@Test
	public void summariesNameEachMessageType() {
		// The adapter only needs an Activity, so a bare one is built.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Summary latest = new Summary(screen);
		// Text passes through unchanged, tags included; audio shows record time 75 s as 1'15"; a
		// picture's URLs are not shown; a location shows its third pipe field, nothing after the
		// label when there are only two fields, and a fallback word when content is empty.
		assertEquals("你好[/OK]", latest.of(contact(ContentType.Text, "你好[/OK]", 0)));
		assertEquals("[语音 1'15\"]", latest.of(contact(ContentType.Audio, "http://f/a.voc", 75)));
		assertEquals("[图片]", latest.of(contact(ContentType.Picture, "http://f/s.jpg|http://f/b.jpg", 0)));
		assertEquals("位置: 春熙路", latest.of(contact(ContentType.Location, "30.65|104.07|春熙路", 0)));
		assertEquals("位置: ", latest.of(contact(ContentType.Location, "30.65|104.07", 0)));
		assertEquals("位置: 未知", latest.of(contact(ContentType.Location, "", 0)));
	}

	@Test
	public void theGatewayOfAConversationDecodesAsItWasStored() {
		// Wish is written to the row's gateway column as the integer 2.
		Message2 wish = contact(ContentType.Text, "我也想去", 0);
		wish.setGateway(Gateway.Wish);
		assertEquals(Gateway.Wish, wish.getGateway());
		assertEquals(Integer.valueOf(2), wish.toContentValues().getAsInteger("gateway"));

		// The same 2 arrives inside the push's "data" map from HER. After the broadcast, the
		// database holds one non-friend contact for HER whose gateway decodes back to Wish and
		// whose response status is NotRead.
		MsgValues data = new MsgValues();
		data.putInteger("from_uid", HER);
		data.putInteger("to_uid", ME);
		data.putString("content", "我也想去");
		data.putInteger("msg_type", 1);
		data.putInteger("gateway", 2);
		data.putInteger("created_at", (int) (System.currentTimeMillis() / 1000));
		MsgValues push = new MsgValues();
		push.putMap("data", data);
		Intent received = new Intent("com.taldatec.action.receive_chat_message").putExtra("com.taldatec.yueta.key.inc_pmsg", push);
		host.app().sendBroadcast(received);
		shadowOf(Looper.getMainLooper()).idle();
		List<?> greetings = db.getNonFriendContacts();
		assertEquals(1, greetings.size());
		Message2 greeting = (Message2) greetings.get(0);
		assertEquals(HER, greeting.getUid());
		assertEquals("a greeting through a wish stays one", Gateway.Wish, greeting.getGateway());
		assertEquals(ReadStatus.NotRead, greeting.getHasResponse());
	}

	// ------------------------------------------------------------------ helpers

	static class Summary extends LatestContactAdapter {
		Summary(Activity activity) {
			super(activity);
		}

		/**
		 * Gives the tests a direct call into the adapter's getSummary.
		 */
		String of(Message2 m) {
			return getSummary(m);
		}
	}

	/**
	 * Builds a contact row for HER; seconds is stored as record time, which the audio summary
	 * reads as the clip's length.
	 */
	static Message2 contact(ContentType type, String content, int seconds) {
		Message2 m = new Message2();
		m.setUid(HER);
		m.setNick("她");
		m.setContentType(type);
		m.setContent(content);
		m.setRecordTime(seconds);
		return m;
	}

	/**
	 * mine and hers differ only in direction, sender and receiver, and state; both use Text
	 * content and the Friend gateway.
	 */
	private ChatMessage mine(String text, int createdAt, MessageState state) {
		ChatMessage m = new ChatMessage(Direction.Send);
		m.setSequence(++n);
		m.setFromUid(ME);
		m.setToUid(HER);
		m.setContent(text);
		m.setContentType(ContentType.Text);
		m.setGateway(Gateway.Friend);
		m.setCreatedAt(createdAt);
		m.setState(state);
		return m;
	}

	private ChatMessage hers(String text, int createdAt) {
		ChatMessage m = new ChatMessage(Direction.Receive);
		m.setSequence(++n);
		m.setFromUid(HER);
		m.setToUid(ME);
		m.setContent(text);
		m.setContentType(ContentType.Text);
		m.setGateway(Gateway.Friend);
		m.setCreatedAt(createdAt);
		m.setState(MessageState.NotRead);
		return m;
	}

	/**
	 * Returns the sequence set by mine or hers, which serves as the message id in later calls.
	 */
	private long store(ChatMessage m) {
		db.insertChatMessage(m);
		return m.getSequence();
	}

	/**
	 * Reads every message with HER in the query's order, decodes each state, and closes the cursor
	 * through the helper.
	 */
	private List<MessageState> states() {
		Cursor c = db.queryChatMessagesWith(HER);
		List<MessageState> out = new ArrayList<>();
		while (c.moveToNext()) {
			out.add(new ChatMessage(c).getState());
		}
		db.closeCursor(c);
		return out;
	}
}
