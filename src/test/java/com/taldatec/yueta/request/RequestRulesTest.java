/*
 * Pins three rules the message queue depends on. A handler built from a message answers only the
 * reply carrying that message's sequence and is done after it, while a handler built from an
 * action and a category keeps answering matching pushes. A message with nested maps, lists,
 * Unicode, quotes and newlines serializes to one line and parses back equal, sequence included.
 * The unique-time source rises strictly from call to call.
 */
package com.taldatec.yueta.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.service.MessageQueueService;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

/** The rules the message queue rests on: how replies find their handler, the wire form, unique "n". */
public class RequestRulesTest {

	@Test
	public void repliesMatchByNThenByActionAndCategory() {
		MsgValues request = message("login", "user");
		MessageRequest byN = new MessageRequest(request);
		MessageRequest byKeys = new MessageRequest(false, "force_user_logout", "system");

		MsgValues reply = message("login", "user");
		// Copying the sequence is what makes this a reply to request; otherReply keeps its own, so
		// it is refused although its name and tag are the same.
		reply.setSequence(request.getSequence());
		MsgValues otherReply = message("login", "user");
		MsgValues push = message("force_user_logout", "system");

		assertTrue(byN.matches(reply));
		assertFalse("same a/c, other n", byN.matches(otherReply));
		assertTrue(byKeys.matches(push));
		assertFalse(byKeys.matches(reply));
		// A key handler needs both name and tag to agree, so the same name with another tag is
		// refused.
		assertFalse(byKeys.matches(message("force_user_logout", "chat")));
		// a reply ends its request's handler; a push handler stays for the next push
		assertTrue(byN.isDone());
		assertFalse(byKeys.isDone());
	}

	@Test
	public void msgValuesRoundTripThroughOneJsonLine() throws Exception {
		MsgValues msg = message("send_message_p2p", "chat");
		MsgValues p = new MsgValues();
		p.putInteger("to_uid", 10002);
		// The newline and quotes in the content check that they are escaped inside the body rather
		// than splitting the frame.
		p.putString("content", "你好\n\"第二行\"");
		p.putDouble("latitude", 39.915);
		p.putBoolean("read", true);
		ArrayList list = new ArrayList();
		list.add(message("photo", "album"));
		list.add("http://127.0.0.1/a.jpg");
		p.putList("items", list);
		msg.putMap("p", p);

		String body = msg.getBody();
		assertFalse("one frame a line", body.contains("\n"));
		MsgValues back = MsgValues.fromJson(new JSONObject(body));
		assertEquals(msg, back);
		assertEquals(msg.getSequence(), back.getSequence());
	}

	@Test
	public void nextUniqueTimeNeverRepeats() {
		// Starting from 0 lets the first value pass if it is positive; each later one must exceed
		// the one before, so a repeat within ten thousand quick calls fails.
		long last = 0;
		for (int i = 0; i < 10000; i++) {
			long n = MessageQueueService.nextUniqueTime();
			assertTrue(n + " after " + last, n > last);
			last = n;
		}
	}

	private static MsgValues message(String a, String c) {
		MsgValues msg = new MsgValues();
		msg.setName(a);
		msg.setTag(c);
		return msg;
	}
}
