/*
 * Stand-in for the PubNub relay the app's chat uses (the HTTP protocol of pubnub-android 3.7.4): publish, long-poll subscribe
 * with time tokens, time, v2 history, presence leave/heartbeat and GCM push-channel registration, relaying messages between
 * subscribers in memory. Served by StubServer.
 */
package com.obreren.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obreren.stubs.StubServer.Call;
import com.obreren.stubs.StubServer.Reply;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.obreren.stubs.StubServer.arr;
import static com.obreren.stubs.StubServer.obj;

/**
 * The PubNub relay. Time tokens are 17-digit (1/10 microsecond) counts as PubNub's. A subscribe with time token 0 answers at
 * once with the current token; a later one is held until a message arrives on one of its channels or
 * {@link #SUBSCRIBE_HOLD_MS} passes. Channels named after a chat room (id, or id + "-events") are open only to the PubNub
 * auth keys the API handed to that room's members.
 */
public class PubnubRelay {

	/**
	 * A subscribe is held for at most three seconds, far shorter than the long poll that PubNub's
	 * servers keep open, so clients here poll again much more often.
	 */
	static final long SUBSCRIBE_HOLD_MS = 3000;

	private final StubServer mServer;
	private final Object mLock = new Object();
	private final Map<String, List<Message>> mChannels = new HashMap<String, List<Message>>();
	private final Map<String, Set<String>> mPushChannels = new HashMap<String, Set<String>>();   // GCM registration id -> channels
	private final List<ObjectNode> mPushes = new ArrayList<ObjectNode>();
	private long mLastToken;

	private static final class Message {
		final long token;
		final JsonNode payload;
		final boolean stored;

		Message(long token, JsonNode payload, boolean stored) {
			this.token = token;
			this.payload = payload;
			this.stored = stored;
		}
	}

	PubnubRelay(StubServer server) {
		mServer = server;
		server.other("GET", "/time/([^/]+)", c -> Reply.ok(arr().add(token())));
		server.other("GET", "/publish/([^/]+)/([^/]+)/([^/]+)/([^/]+)/([^/]+)/([^/]+)", this::publish);
		server.other("GET", "/subscribe/([^/]+)/([^/]+)/([^/]+)/([^/]+)", this::subscribe);
		server.other("GET", "/v2/history/sub-key/([^/]+)/channel/([^/]+)", this::history);
		// Leave and heartbeat return a fixed OK and change no state, so no presence is tracked
		// here, unlike PubNub.
		server.other("GET", "/v2/presence/sub[-_]key/([^/]+)/channel/([^/]+)/leave", c -> Reply.ok(presence().put("action", "leave")));
		server.other("GET", "/v2/presence/sub[-_]key/([^/]+)/channel/([^/]+)/heartbeat", c -> Reply.ok(presence()));
		server.other("GET", "/v1/push/sub-key/([^/]+)/devices/([^/]+)", this::pushChannels);
	}

	private long token() {
		synchronized (mLock) {
			mLastToken = Math.max(mLastToken + 1, System.currentTimeMillis() * 10000);
			return mLastToken;
		}
	}

	private static ObjectNode presence() {
		return obj().put("status", 200).put("message", "OK").put("service", "Presence");
	}

	private static Reply forbidden(String channel) throws IOException {
		final ObjectNode body = obj().put("message", "Forbidden").put("error", true).put("service", "Access Manager").put("status", 403);
		body.putObject("payload").putArray("channels").add(channel);
		return Reply.json(403, body);
	}

	private Reply publish(Call c) throws Exception {
		final String channel = c.group(4);
		if (!mServer.api().chatAllowed(c.param("auth"), channel, true)) return forbidden(channel);
		final JsonNode payload;
		try {
			payload = StubServer.JSON.readTree(c.group(6));
		} catch (IOException e) {
			return Reply.json(400, arr().add(0).add("Invalid JSON").add(String.valueOf(token())));
		}
		final long token;
		synchronized (mLock) {
			token = token();
			mChannels.computeIfAbsent(channel, k -> new ArrayList<Message>()).add(new Message(token, payload, !"0".equals(c.param("store"))));
			if (payload.has("pn_gcm")) {
				for (Map.Entry<String, Set<String>> device : mPushChannels.entrySet()) {
					if (device.getValue().contains(channel)) {
						final ObjectNode push = obj().put("registration_id", device.getKey()).put("channel", channel);
						push.set("pn_gcm", payload.get("pn_gcm"));
						// The push is only recorded in memory for tests; unlike PubNub, nothing is
						// sent to GCM.
						mPushes.add(push);
					}
				}
			}
			mLock.notifyAll();
		}
		return Reply.ok(arr().add(1).add("Sent").add(String.valueOf(token)));
	}

	private Reply subscribe(Call c) throws Exception {
		final List<String> channels = new ArrayList<String>();
		for (String channel : c.group(2).split(",")) {
			// Presence channels ending in -pnpres are dropped from the subscription, so join,
			// leave and timeout events are never delivered, unlike PubNub.
			if (channel.isEmpty() || channel.endsWith("-pnpres")) continue;
			if (!mServer.api().chatAllowed(c.param("auth"), channel, false)) return forbidden(channel);
			channels.add(channel);
		}
		final long since = Long.parseLong(c.group(4));
		if (since == 0) return Reply.ok(arr().add(arr()).add(String.valueOf(token())));
		final long deadline = System.currentTimeMillis() + SUBSCRIBE_HOLD_MS;
		synchronized (mLock) {
			while (true) {
				final ArrayNode messages = arr();
				final StringBuilder names = new StringBuilder();
				long last = since;
				for (String channel : channels) {
					for (Message m : mChannels.getOrDefault(channel, new ArrayList<Message>())) {
						if (m.token > since) {
							messages.add(m.payload);
							names.append(names.length() > 0 ? "," : "").append(channel);
							last = Math.max(last, m.token);
						}
					}
				}
				if (messages.size() > 0) return Reply.ok(arr().add(messages).add(String.valueOf(last)).add(names.toString()));
				final long wait = deadline - System.currentTimeMillis();
				if (wait <= 0) return Reply.ok(arr().add(arr()).add(String.valueOf(since)));
				try {
					mLock.wait(wait);
				} catch (InterruptedException e) {
					// the server is stopping
					return Reply.ok(arr().add(arr()).add(String.valueOf(since)));
				}
			}
		}
	}

	private Reply history(Call c) throws Exception {
		final String channel = c.group(2);
		if (!mServer.api().chatAllowed(c.param("auth"), channel, false)) return forbidden(channel);
		final int count = c.param("count") == null ? 100 : Math.min(100, Integer.parseInt(c.param("count")));
		final boolean reverse = "true".equals(c.param("reverse"));
		final Long start = c.param("start") == null ? null : Long.valueOf(c.param("start"));
		final Long end = c.param("end") == null ? null : Long.valueOf(c.param("end"));
		final List<Message> found = new ArrayList<Message>();
		synchronized (mLock) {
			for (Message m : mChannels.getOrDefault(channel, new ArrayList<Message>())) {
				if (!m.stored) continue;
				final boolean in;
				if (start != null && end != null) {
					in = m.token >= Math.min(start, end) && m.token < Math.max(start, end);
				} else if (reverse) {
					// reverse pages forward in time from start
					in = (start == null || m.token > start) && (end == null || m.token <= end);
				} else {
					in = (start == null || m.token < start) && (end == null || m.token >= end);
				}
				if (in) found.add(m);
			}
		}
		final List<Message> page = reverse ? found.subList(0, Math.min(count, found.size()))
				: found.subList(Math.max(0, found.size() - count), found.size());
		final ArrayNode messages = arr();
		for (Message m : page) {
			if ("true".equals(c.param("include_token"))) messages.add(obj().put("timetoken", m.token).set("message", m.payload));
			else messages.add(m.payload);
		}
		return Reply.ok(arr().add(messages).add(page.isEmpty() ? 0 : page.get(0).token).add(page.isEmpty() ? 0 : page.get(page.size() - 1).token));
	}

	private Reply pushChannels(Call c) throws Exception {
		synchronized (mLock) {
			final Set<String> channels = mPushChannels.computeIfAbsent(c.group(2), k -> new LinkedHashSet<String>());
			if (c.param("add") != null) channels.addAll(Arrays.asList(c.param("add").split(",")));
			if (c.param("remove") != null) channels.removeAll(Arrays.asList(c.param("remove").split(",")));
			if (c.path.endsWith("/remove")) channels.clear();
		}
		return Reply.ok(arr().add(1).add("Modified Channels"));
	}

	/** Ends every held subscribe (on stop). */
	void wakeAll() {
		synchronized (mLock) {
			mLock.notifyAll();
		}
	}

	// ------------------------------------------------------------------ accessors for tests

	/** The messages published on a channel so far, oldest first. */
	public List<JsonNode> messages(String channel) {
		synchronized (mLock) {
			final List<JsonNode> list = new ArrayList<JsonNode>();
			for (Message m : mChannels.getOrDefault(channel, new ArrayList<Message>())) list.add(m.payload);
			return list;
		}
	}

	/** The channels a GCM registration id gets pushes for. */
	public Set<String> pushChannels(String registrationId) {
		synchronized (mLock) {
			return new LinkedHashSet<String>(mPushChannels.getOrDefault(registrationId, new LinkedHashSet<String>()));
		}
	}

	/** The pushes sent so far: registration_id, channel and the message's pn_gcm payload. */
	public List<ObjectNode> pushes() {
		synchronized (mLock) {
			return new ArrayList<ObjectNode>(mPushes);
		}
	}
}
