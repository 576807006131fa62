/*
 * Stand-in for the outside servers the app talks to (its REST API, the PubNub relay and the Graph picture host), for tests:
 * one in-process HTTP server on 127.0.0.1 that serves them all by path. With the system property obreren.stubs set to url(),
 * every request to a non-loopback host reaches it with the same path and query. It reaches no other host.
 */
package com.obreren.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server. {@link #start()} starts it on a free loopback port; {@link #url()} is the value for the
 * obreren.stubs property. The API paths /api/{version}/... (girls) and /gpi/{version}/... (guys) go to {@link ApiStandIn},
 * the PubNub paths (/publish, /subscribe, /time, /v2/history, /v2/presence, /v1/push, /v1/auth) to {@link PubnubRelay},
 * and /{fbid}/picture answers with a small PNG. Every request is logged as "METHOD /path".
 */
public class StubServer {

	static final ObjectMapper JSON = new ObjectMapper();

	/** A 1x1 PNG, served for pictures and for uploads that are not images. */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	private static final Pattern API_PATH = Pattern.compile("^/(api|gpi)/([0-9]+(?:\\.[0-9]+)?)(/.*)?$");

	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());
	private final List<Route> mApiRoutes = new ArrayList<Route>();
	private final List<Route> mOtherRoutes = new ArrayList<Route>();
	/** Requests to refuse once each: "METHOD pathRegex" -> status. */
	private final Map<String, Integer> mRefusals = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
	private final ApiStandIn mApi;
	private final PubnubRelay mPubnub;

	private StubServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", this::serve);
		mApi = new ApiStandIn(this);
		mPubnub = new PubnubRelay(this);
		other("GET", "/([^/]+)/picture/?", c -> Reply.bytes(200, "image/png", PNG));
	}

	/** Starts a server with its seed data on 127.0.0.1 and a free port. */
	public static StubServer start() throws IOException {
		final StubServer server = new StubServer();
		server.mServer.start();
		return server;
	}

	/** The server's base URL, e.g. http://127.0.0.1:41234 (no trailing slash). */
	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mPubnub.wakeAll();
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** The requests served so far, oldest first, each as "METHOD /path" (no query). */
	public List<String> requestLog() {
		synchronized (mLog) {
			return new ArrayList<String>(mLog);
		}
	}

	public ApiStandIn api() {
		return mApi;
	}

	public PubnubRelay pubnub() {
		return mPubnub;
	}

	/** The last verification code sent to a mobile number, or null. */
	public String verificationCode(String mobile) {
		return mApi.verificationCode(mobile);
	}

	/**
	 * Refuses the next request of the method whose whole path matches the regex with the status and a LuluError body, as a
	 * failing server does, without serving it; the requests after it are served.
	 */
	public void refuseNext(String method, String pathRegex, int status) {
		mRefusals.put(method + " " + pathRegex, status);
	}

	// ------------------------------------------------------------------ routing

	/** Registers an API route; the path regex is matched against the path after /api|gpi/{version}. */
	void api(String method, String regex, Handler handler) {
		mApiRoutes.add(new Route(method, Pattern.compile(regex), handler));
	}

	/** Registers a route on the whole path. */
	void other(String method, String regex, Handler handler) {
		mOtherRoutes.add(new Route(method, Pattern.compile(regex), handler));
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			final Call call = new Call(this, exchange);
			mLog.add(call.method + " " + call.path);
			final Integer refusal = refusal(call);
			reply = refusal != null ? Reply.json(refusal, error("Server error")) : dispatch(call);
		} catch (ApiError e) {
			reply = Reply.json(e.status, e.body);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.json(500, error("Server error: " + e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		if (reply.body.length == 0) {
			exchange.sendResponseHeaders(reply.status, -1);
		} else {
			exchange.sendResponseHeaders(reply.status, reply.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		}
		exchange.close();
	}

	/** The status of a refusal set for the call, taken off so that it applies once; null when none is. */
	private Integer refusal(Call call) {
		synchronized (mRefusals) {
			for (String key : mRefusals.keySet()) {
				final int space = key.indexOf(' ');
				if (key.substring(0, space).equals(call.method) && call.path.matches(key.substring(space + 1))) {
					return mRefusals.remove(key);
				}
			}
			return null;
		}
	}

	private Reply dispatch(Call call) throws Exception {
		final Matcher api = API_PATH.matcher(call.path);
		final List<Route> routes = api.matches() ? mApiRoutes : mOtherRoutes;
		if (api.matches()) {
			call.guy = "gpi".equals(api.group(1));
			call.rest = api.group(3) == null ? "/" : api.group(3);
		}
		boolean pathKnown = false;
		for (Route route : routes) {
			final Matcher m = route.pattern.matcher(call.rest);
			if (m.matches()) {
				pathKnown = true;
				if (route.method.equals(call.method)) {
					call.match = m;
					return route.handler.handle(call);
				}
			}
		}
		throw pathKnown ? new ApiError(405, error("Method " + call.method + " not allowed"))
				: new ApiError(404, error("Not found"));
	}

	// ------------------------------------------------------------------ helpers for the handlers

	static ObjectNode obj() {
		return JSON.createObjectNode();
	}

	static ArrayNode arr() {
		return JSON.createArrayNode();
	}

	/** A LuluError body with one general error. */
	static ObjectNode error(String message) {
		final ObjectNode e = obj();
		e.putArray("errors").add(message);
		e.putObject("field_errors");
		return e;
	}

	/** A LuluError body with one field error. */
	static ObjectNode fieldError(String field, String message) {
		final ObjectNode e = obj();
		e.putArray("errors");
		e.putObject("field_errors").putArray(field).add(message);
		return e;
	}

	interface Handler {
		Reply handle(Call call) throws Exception;
	}

	private static final class Route {
		final String method;
		final Pattern pattern;
		final Handler handler;

		Route(String method, Pattern pattern, Handler handler) {
			this.method = method;
			this.pattern = pattern;
			this.handler = handler;
		}
	}

	/** A failed request: its status and LuluError body. */
	static final class ApiError extends Exception {
		final int status;
		final JsonNode body;

		ApiError(int status, JsonNode body) {
			super(status + " " + body);
			this.status = status;
			this.body = body;
		}
	}

	/** One request as the handlers see it. */
	static final class Call {
		final StubServer server;
		final String method;
		final String path;
		final String rawQuery;
		final Map<String, String> query = new LinkedHashMap<String, String>();
		final String authorization;
		final String contentType;
		final byte[] body;
		/** For API paths: true under /gpi (guys), and the path after the version. */
		boolean guy;
		String rest;
		Matcher match;

		Call(StubServer server, HttpExchange exchange) throws IOException {
			this.server = server;
			method = exchange.getRequestMethod().toUpperCase();
			path = exchange.getRequestURI().getRawPath();
			rest = path;
			rawQuery = exchange.getRequestURI().getRawQuery();
			if (rawQuery != null) {
				for (String pair : rawQuery.split("&")) {
					if (pair.isEmpty()) continue;
					final int eq = pair.indexOf('=');
					query.put(decodeQuery(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decodeQuery(pair.substring(eq + 1)));
				}
			}
			authorization = exchange.getRequestHeaders().getFirst("Authorization");
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			try (InputStream in = exchange.getRequestBody()) {
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				final byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
				body = out.toByteArray();
			}
		}

		/** The n-th group of the route's path regex, URL-decoded. */
		String group(int n) {
			return decode(match.group(n));
		}

		String param(String name) {
			final String v = query.get(name);
			return v == null || v.isEmpty() ? null : v;
		}

		/** The body as a JSON object (empty when there is no body); a body that is not JSON gives a 400. */
		ObjectNode json() throws ApiError {
			if (body.length == 0) return obj();
			try {
				final JsonNode node = JSON.readTree(body);
				if (node instanceof ObjectNode) return (ObjectNode) node;
			} catch (IOException e) {
				// falls through to the error below
			}
			throw new ApiError(400, error("The request body is not a JSON object"));
		}

		/** Decodes a path segment: "+" stays a plus. */
		static String decode(String s) {
			return s == null ? null : URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
		}

		/** Decodes a query name or value: "+" is a space. */
		static String decodeQuery(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}
	}

	/** A response: status, content type and bytes. */
	static final class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		private Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Reply json(int status, Object value) throws IOException {
			return new Reply(status, "application/json; charset=utf-8", JSON.writeValueAsBytes(value));
		}

		static Reply ok(Object value) throws IOException {
			return json(200, value);
		}

		static Reply empty(int status) {
			return new Reply(status, "application/json; charset=utf-8", new byte[0]);
		}

		static Reply bytes(int status, String contentType, byte[] body) {
			return new Reply(status, contentType, body);
		}
	}
}
