/*
 * Opens a plain socket to the TCP port of the server AppHost runs and speaks newline-delimited
 * JSON. A daemon reader thread parses each line and sorts it into replies (frames carrying n) or
 * pushes (frames without n). request stamps each frame with an increasing n and the saved token,
 * then waits for the reply with that n. login fills token and uid for later requests, and push
 * filters pushes by their a/c pair.
 */
package com.taldatec.yueta;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.taldatec.yueta.service.MessageQueueService;

/** A second person in a test: a plain connection to the server stand-in, one JSON object a line. */
public class ServerClient implements AutoCloseable {
	private final Socket socket;
	private final OutputStream out;
	private final LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();
	private final LinkedBlockingQueue<JSONObject> pushes = new LinkedBlockingQueue<>();
	/**
	 * Starts at ten times the millisecond clock; each request increments it before use.
	 */
	private long n = System.currentTimeMillis() * 10;
	public String token;
	public int uid;

	public ServerClient() throws IOException {
		socket = new Socket("127.0.0.1", AppHost.server().tcpPort());
		out = socket.getOutputStream();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					JSONObject frame = new JSONObject(line);
					(frame.has("n") ? replies : pushes).add(frame);
				}
			} catch (Exception ignored) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Sends a request and returns its reply. */
	public synchronized JSONObject request(String a, String c, JSONObject p) throws Exception {
		// An empty object replaces a null p, so the frame always carries p.
		JSONObject req = new JSONObject().put("a", a).put("c", c).put("n", ++n).put("p", p == null ? new JSONObject() : p);
		if (token != null) {
			req.put("t", token);
		}
		out.write((req.toString() + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
		while (true) {
			JSONObject reply = replies.poll(10, TimeUnit.SECONDS);
			if (reply == null) {
				throw new AssertionError("no reply to " + a + "/" + c);
			}
			// A reply with another n, for example one left over from an earlier request that timed
			// out, is taken off the queue and dropped. Each poll waits up to ten seconds.
			if (reply.getLong("n") == n) {
				return reply;
			}
		}
	}

	/** Registers an account (or reuses it) and logs in with it. */
	public ServerClient login(String email, String password) throws Exception {
		// The password goes out as the MD5 hex computed by the app's own service helper.
		String md5 = MessageQueueService.md5Hex(password);
		// The reply to add is not checked, so the login below follows whether or not the account
		// already existed.
		request("add", "user", new JSONObject().put("email", email).put("password", md5));
		JSONObject reply = request("login", "user", new JSONObject().put("email", email).put("password", md5).put("device", "android"));
		token = reply.getJSONObject("data").getString("token");
		uid = reply.getJSONObject("data").getInt("uid");
		return this;
	}

	/** The next push of this a/c pair, or null after the timeout. */
	public JSONObject push(String a, String c, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		JSONObject frame;
		// Each poll waits only for the time left, at least 1 ms. Pushes of other a/c pairs are
		// taken off the queue and lost.
		while ((frame = pushes.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
			if (a.equals(frame.optString("a")) && c.equals(frame.optString("c"))) {
				return frame;
			}
		}
		return null;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
