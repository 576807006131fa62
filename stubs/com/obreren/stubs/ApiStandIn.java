/*
 * Stand-in for the app's own REST API server (girls under /api/4.x, guys under /gpi/1-2.x), served by StubServer. It keeps
 * its data in memory, starting from seed.json beside this file: what the app posts is stored, what it reads comes from there.
 */
package com.obreren.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obreren.stubs.StubServer.ApiError;
import com.obreren.stubs.StubServer.Call;
import com.obreren.stubs.StubServer.Handler;
import com.obreren.stubs.StubServer.Reply;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.obreren.stubs.StubServer.arr;
import static com.obreren.stubs.StubServer.error;
import static com.obreren.stubs.StubServer.fieldError;
import static com.obreren.stubs.StubServer.obj;

/**
 * The API stand-in. Authentication is the api key in the Authorization header (raw, or after a scheme word such as "Token";
 * Basic credentials carry it as the user name); a missing or unknown key gives 401. Tests can read the stored data through
 * the accessors at the end.
 */
public class ApiStandIn {

	private static final String[] CATEGORIES = {"appearance", "humor", "kiss", "manners", "ambition", "sex", "commitment"};
	private static final List<String> RELATIONSHIPS = Arrays.asList("ex", "crush", "together", "hookedup", "friend", "relative");
	private static final String[] NAME_WORDS = {"Blue", "Quiet", "Lucky", "Brave", "Sunny", "Fox", "Owl", "Tiger", "Panda", "Hawk"};

	private final StubServer mServer;
	private final ObjectNode mSeed;
	private final AtomicInteger mIds = new AtomicInteger(100);
	private final Random mRandom = new Random();

	private final Map<String, ObjectNode> mUsers = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, String> mKeys = new HashMap<String, String>();             // api key -> user id
	private final Map<String, ObjectNode> mGuys = new LinkedHashMap<String, ObjectNode>();
	private final List<ObjectNode> mReviews = new ArrayList<ObjectNode>();
	private final List<ObjectNode> mHashtagReviews = new ArrayList<ObjectNode>();
	private final Map<String, ObjectNode> mImages = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private final Map<String, String> mCodes = new HashMap<String, String>();             // mobile -> last code
	private final Map<String, Map<String, Integer>> mViews = new HashMap<String, Map<String, Integer>>();
	private final Map<String, ObjectNode> mRooms = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, String> mChatKeys = new HashMap<String, String>();          // PubNub auth key -> user id
	private final Map<String, ObjectNode> mTruthbombs = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, List<ObjectNode>> mComments = new HashMap<String, List<ObjectNode>>();
	private final Map<String, Map<String, String>> mVotes = new HashMap<String, Map<String, String>>();
	private final Map<String, ObjectNode> mActivity = new HashMap<String, ObjectNode>();  // user id + "/" + item id -> state
	private final Map<String, ObjectNode> mShares = new LinkedHashMap<String, ObjectNode>();
	private final List<ObjectNode> mFlags = new ArrayList<ObjectNode>();
	private final Map<String, ObjectNode> mInvitations = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> mDevices = new LinkedHashMap<String, ObjectNode>();
	private final Map<String, ObjectNode> mPurchases = new HashMap<String, ObjectNode>();
	private final Map<String, Map<String, Integer>> mBadges = new HashMap<String, Map<String, Integer>>();
	/** The sizes the request being served asked for (?image_dimensions=320x320,640 ...): images carry a URL per size. */
	private String[] mDimensions = new String[0];

	ApiStandIn(StubServer server) throws IOException {
		mServer = server;
		try (InputStream in = ApiStandIn.class.getResourceAsStream("seed.json")) {
			if (in == null) throw new IOException("seed.json is missing beside " + ApiStandIn.class.getName());
			mSeed = (ObjectNode) StubServer.JSON.readTree(in);
		}
		for (JsonNode u : mSeed.path("users")) {
			final ObjectNode user = ((ObjectNode) u).deepCopy();
			user.put("is_active", true).put("date_joined", now()).putArray("favorites");
			mUsers.put(user.path("id").asText(), user);
			mKeys.put(user.path("api_key").asText(), user.path("id").asText());
		}
		for (JsonNode g : mSeed.path("guys")) {
			final ObjectNode guy = ((ObjectNode) g).deepCopy();
			guy.put("mh", mobileHash(guy.path("mobile").asText())).put("views", 0).put("profile_views", 0).put("searches", 0);
			mGuys.put(guy.path("id").asText(), guy);
		}
		for (JsonNode r : mSeed.path("reviews")) {
			final ObjectNode review = ((ObjectNode) r).deepCopy();
			review.put("id", newId("r")).put("created_on", now()).putObject("opinions");
			mReviews.add(review);
		}
		for (JsonNode t : mSeed.path("truthbombs")) {
			final ObjectNode tb = ((ObjectNode) t).deepCopy();
			tb.put("created_on", now()).putArray("likes");
			mTruthbombs.put(tb.path("id").asText(), tb);
			mComments.put(tb.path("id").asText(), new ArrayList<ObjectNode>());
		}
		for (JsonNode i : mSeed.path("truthbomb_images")) {
			final ObjectNode image = ((ObjectNode) i).deepCopy();
			mImages.put(image.path("id").asText(), image.put("owner", "").put("truthbomb_background", true));
		}
		routes();
	}

	private void route(String method, String regex, Handler handler) {
		mServer.api(method, regex, c -> {
			synchronized (ApiStandIn.this) {
				mDimensions = c.param("image_dimensions") == null ? new String[0] : c.param("image_dimensions").split(",");
				return handler.handle(c);
			}
		});
	}

	private void routes() {
		// start and sign-in
		route("GET", "/clientconfig/?", c -> Reply.ok(mSeed.get("client_config")));
		route("GET", "/fb/scope/?", c -> Reply.ok(obj().set("scope", mSeed.get("facebook_scope"))));
		route("POST", "/fb/token/?", this::facebookToken);
		route("POST", "/mobile/verification/?", this::requestCode);
		route("POST", "/auth/mobile/?", this::checkCode);
		route("POST", "/me/?", this::register);
		route("GET", "/me/?", c -> Reply.ok(me(user(c))));
		route("PUT", "/me/?", this::updateMe);
		route("DELETE", "/me/?", c -> {
			final ObjectNode u = user(c);
			u.put("is_active", false);
			mKeys.values().remove(u.path("id").asText());
			return Reply.empty(204);
		});
		route("DELETE", "/me/token/?", c -> {
			user(c);
			mKeys.remove(apiKey(c));
			return Reply.empty(204);
		});
		route("GET", "/chat/token/?", c -> {
			final ObjectNode u = user(c);
			if (!u.hasNonNull("chat_key")) {
				u.put("chat_key", UUID.randomUUID().toString());
				mChatKeys.put(u.path("chat_key").asText(), u.path("id").asText());
			}
			return Reply.ok(obj().put("auth_key", u.path("chat_key").asText()));
		});
		route("GET", "/me/stats/?", this::stats);
		route("GET", "/me/views/?", c -> {
			final ObjectNode g = myGuy(c);
			final List<JsonNode> days = new ArrayList<JsonNode>();
			final Map<String, Integer> views = mViews.getOrDefault(g.path("id").asText(), new HashMap<String, Integer>());
			views.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByKey().reversed())
					.forEach(e -> days.add(obj().put("date", e.getKey()).put("number_of_views", e.getValue())));
			return Reply.ok(page(c, days));
		});
		route("GET", "/taglist/([a-z_]+)/?", c -> {
			if (!mSeed.path("taglists").has(c.group(1))) throw new ApiError(404, error("Unknown tag list"));
			return Reply.ok(obj().put("id", c.group(1)).set("choices", mSeed.path("taglists").get(c.group(1))));
		});
		route("POST", "/android/?", c -> {
			final ObjectNode body = c.json();
			mDevices.put(body.path("uid").asText(), body.put("user", user(c).path("id").asText()));
			return Reply.empty(201);
		});
		route("DELETE", "/android/([^/]+)/?", c -> {
			user(c);
			mDevices.remove(c.group(1));
			return Reply.empty(204);
		});
		route("POST", "/contact/?", c -> {
			final ObjectNode u = user(c);
			final ArrayNode contacts = u.has("contacts") ? (ArrayNode) u.get("contacts") : u.putArray("contacts");
			for (JsonNode h : c.json().path("contacts")) if (!contains(contacts, h.asText())) contacts.add(h.asText());
			return Reply.ok(obj().put("count", contacts.size()));
		});

		// my images (guys) and uploads
		route("GET", "/me/image/?", c -> {
			final String id = user(c).path("id").asText();
			// his profile picture comes first (the app's full-screen pager takes the first as it)
			final List<JsonNode> mine = images(i -> id.equals(i.path("owner").asText()) && !i.has("guy_id"), id);
			mine.sort(Comparator.comparing((JsonNode i) -> !i.path("is_profile_image").asBoolean()));
			return Reply.ok(page(c, mine));
		});
		route("POST", "/me/image/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode image = upload(c, u, null);
			if (!u.hasNonNull("image_id")) u.put("image_id", image.path("id").asText());
			return Reply.json(201, image(image, u.path("id").asText()));
		});
		route("PUT", "/me/image/([^/]+)/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode image = ownImage(u, c.group(1));
			u.put("image_id", image.path("id").asText());
			return Reply.ok(image(image, u.path("id").asText()));
		});
		route("DELETE", "/me/image/([^/]+)/?", c -> {
			final ObjectNode u = user(c);
			ownImage(u, c.group(1));
			mImages.remove(c.group(1));
			mFiles.remove(c.group(1));
			if (c.group(1).equals(u.path("image_id").asText())) u.remove("image_id");
			return Reply.empty(204);
		});

		// guys (girl side)
		route("GET", "/guy/?", this::guys);
		route("POST", "/guy/?", this::addGuy);
		route("GET", "/guy/([^/]+)/?", c -> Reply.ok(guyProfile(guy(c.group(1)), user(c))));
		route("PUT", "/guy/([^/]+)/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode g = guy(c.group(1));
			final ObjectNode body = c.json();
			for (String field : new String[] {"first_name", "last_name"}) {
				if (body.has(field)) g.put(field, body.path(field).asText());
			}
			if (body.hasNonNull("name")) {
				final String[] parts = body.path("name").asText().trim().split("\\s+", 2);
				g.put("first_name", parts[0]).put("last_name", parts.length > 1 ? parts[1] : "");
			}
			if (body.hasNonNull("image_id")) g.put("image_id", body.path("image_id").asText());
			return Reply.ok(guyProfile(g, u));
		});
		route("GET", "/fb/guy/([^/]+)/?", c -> {
			final ObjectNode u = user(c);
			for (ObjectNode g : mGuys.values()) {
				if (c.group(1).equals(g.path("fb_uid").asText())) return Reply.ok(guyProfile(g, u));
			}
			throw new ApiError(404, error("No guy with this Facebook id"));
		});
		route("GET", "/guy/([^/]+)/image/?", c -> {
			final String id = user(c).path("id").asText();
			final String guyId = guy(c.group(1)).path("id").asText();
			return Reply.ok(page(c, images(i -> guyId.equals(i.path("guy_id").asText())
					|| (guyId.equals(i.path("owner").asText()) && !i.has("guy_id")), id)));
		});
		route("POST", "/guy/([^/]+)/image/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode g = guy(c.group(1));
			final ObjectNode image = upload(c, u, g.path("id").asText());
			if (!g.hasNonNull("image_id")) g.put("image_id", image.path("id").asText());
			return Reply.json(201, image(image, u.path("id").asText()));
		});
		route("DELETE", "/guy/([^/]+)/image/([^/]+)/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode image = mImages.get(c.group(2));
			if (image == null || !c.group(1).equals(image.path("guy_id").asText())) throw new ApiError(404, error("No such image"));
			if (!u.path("id").asText().equals(image.path("owner").asText())) throw new ApiError(403, error("Not your image"));
			mImages.remove(c.group(2));
			if (c.group(2).equals(guy(c.group(1)).path("image_id").asText())) guy(c.group(1)).remove("image_id");
			return Reply.empty(204);
		});
		route("GET", "/contact/([^/]+)/image/default/?", c -> {
			final ObjectNode u = user(c);
			for (ObjectNode g : mGuys.values()) {
				if (c.group(1).equals(g.path("mh").asText())) {
					final ObjectNode image = guyImage(g, u.path("id").asText());
					return Reply.ok(obj().put("id", image.path("id").asText()).put("is_profile_image", !image.path("is_placeholder_image").asBoolean())
							.set("image", image));
				}
			}
			throw new ApiError(404, error("No guy with this contact"));
		});
		route("POST", "/me/favorite/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode g = guy(c.json().path("guy_id").asText(null));
			if (contains((ArrayNode) u.get("favorites"), g.path("id").asText())) {
				throw new ApiError(400, fieldError("guy_id", "This guy is already a favorite"));
			}
			((ArrayNode) u.get("favorites")).add(g.path("id").asText());
			return Reply.json(201, guyProfile(g, u));
		});
		route("DELETE", "/me/favorite/([^/]+)/?", c -> {
			final ArrayNode favorites = (ArrayNode) user(c).get("favorites");
			if (!remove(favorites, c.group(1))) throw new ApiError(404, error("This guy is not a favorite"));
			return Reply.empty(204);
		});
		route("POST", "/hit/?", c -> {
			user(c);
			final ObjectNode body = c.json();
			final ObjectNode g = guy(body.path("object_id").asText(null));
			g.put("guy_profile".equals(body.path("kind").asText()) ? "profile_views" : "views",
					g.path("guy_profile".equals(body.path("kind").asText()) ? "profile_views" : "views").asInt() + 1);
			mViews.computeIfAbsent(g.path("id").asText(), k -> new HashMap<String, Integer>()).merge(today(), 1, Integer::sum);
			return Reply.empty(201);
		});
		route("GET", "/term/guy/?", c -> {
			user(c);
			final String q = c.param("q") == null ? "" : c.param("q").toLowerCase(Locale.US);
			final ArrayNode terms = arr();
			for (ObjectNode g : mGuys.values()) {
				final String name = fullName(g);
				if (name.toLowerCase(Locale.US).contains(q)) terms.add(obj().put("name", name));
			}
			return Reply.ok(terms);
		});
		route("GET", "/term/location/([^/]+)/?", c -> {
			user(c);
			final String q = c.param("q") == null ? "" : c.param("q").toLowerCase(Locale.US);
			final List<JsonNode> found = new ArrayList<JsonNode>();
			for (JsonNode l : mSeed.path("locations")) {
				if (l.path("country").asText().equalsIgnoreCase(c.group(1)) && l.path("name").asText().toLowerCase(Locale.US).contains(q)) found.add(l);
			}
			return Reply.ok(page(c, found));
		});
		route("POST", "/invitation/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode body = c.json();
			final String mobile = body.path("invitee_mobile").asText("").trim();
			if (!mobile.matches("\\+?[0-9 ()-]{7,}")) throw new ApiError(400, fieldError("invitee_mobile", "Enter a valid mobile number"));
			if (mInvitations.containsKey(mobile)) throw new ApiError(409, error("This guy was already invited"));
			mInvitations.put(mobile, body.put("id", newId("inv")).put("inviter", u.path("id").asText()).put("created_on", now()));
			return Reply.json(201, body);
		});

		// reviews, hashtags and quiz
		route("GET", "/guy/([^/]+)/review/?", c -> {
			final ObjectNode u = user(c);
			final List<JsonNode> list = new ArrayList<JsonNode>();
			for (ObjectNode r : reviewsOf(guy(c.group(1)).path("id").asText())) list.add(review(r, u));
			return Reply.ok(page(c, newestFirst(list)));
		});
		route("POST", "/guy/([^/]+)/review/?", this::postReview);
		route("GET", "/guy/([^/]+)/review/([^/]+)/?", c -> Reply.ok(review(reviewOf(c.group(1), c.group(2)), user(c))));
		route("DELETE", "/guy/([^/]+)/review/([^/]+)/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode r = reviewOf(c.group(1), c.group(2));
			if (!u.path("id").asText().equals(r.path("user_id").asText())) throw new ApiError(403, error("You can only delete your own review"));
			mReviews.remove(r);
			return Reply.empty(204);
		});
		route("POST", "/guy/([^/]+)/review/([^/]+)/opinion/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode r = reviewOf(c.group(1), c.group(2));
			final String kind = c.json().path("kind").asText();
			if (!kind.equals("agreement") && !kind.equals("disagreement")) throw new ApiError(400, fieldError("kind", "Choose agreement or disagreement"));
			((ObjectNode) r.get("opinions")).put(u.path("id").asText(), kind);
			return Reply.json(201, review(r, u));
		});
		route("DELETE", "/guy/([^/]+)/review/([^/]+)/opinion/?", c -> {
			final ObjectNode u = user(c);
			((ObjectNode) reviewOf(c.group(1), c.group(2)).get("opinions")).remove(u.path("id").asText());
			return Reply.empty(204);
		});
		route("GET", "/me/review/guy/([^/]+)/?", c -> {
			final ObjectNode u = user(c);
			for (ObjectNode r : reviewsOf(guy(c.group(1)).path("id").asText())) {
				if (u.path("id").asText().equals(r.path("user_id").asText())) return Reply.ok(review(r, u));
			}
			throw new ApiError(404, error("You have not reviewed this guy"));
		});
		route("GET", "/review/summary/?", c -> {
			user(c);
			final String positive = categoryName(c.param("positive"));
			final String negative = categoryName(c.param("negative"));
			final StringBuilder summary = new StringBuilder();
			if (positive != null) summary.append("Great ").append(positive.toLowerCase(Locale.US)).append('.');
			if (negative != null) summary.append(summary.length() > 0 ? " " : "").append("Needs work on ").append(negative.toLowerCase(Locale.US)).append('.');
			return Reply.ok(obj().put("summary", summary.toString()));
		});
		route("GET", "/review/quiz/([a-z]+)/?", c -> {
			user(c);
			if (!RELATIONSHIPS.contains(c.group(1))) throw new ApiError(404, error("Unknown relationship"));
			return Reply.ok(mSeed.get("quiz"));
		});
		route("GET", "/review/hashtag/?", c -> {
			user(c);
			return Reply.ok(mSeed.get("qualities"));
		});
		route("GET", "/guy/([^/]+)/hashtag/?", c -> {
			final ObjectNode u = user(c);
			final List<JsonNode> list = new ArrayList<JsonNode>();
			for (ObjectNode h : mHashtagReviews) if (c.group(1).equals(h.path("guy_id").asText())) list.add(hashtagReview(h, u));
			return Reply.ok(page(c, newestFirst(list)));
		});
		route("POST", "/guy/([^/]+)/hashtag/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode g = guy(c.group(1));
			final ObjectNode body = c.json();
			final ObjectNode h = obj().put("id", newId("h")).put("guy_id", g.path("id").asText()).put("user_id", u.path("id").asText()).put("created_on", now());
			h.set("best_qualities", known(body.path("best_qualities"), "best_qualities"));
			h.set("worst_qualities", known(body.path("worst_qualities"), "worst_qualities"));
			// Her picks for a guy replace her earlier ones; none left clears them
			mHashtagReviews.removeIf(o -> g.path("id").asText().equals(o.path("guy_id").asText()) && u.path("id").asText().equals(o.path("user_id").asText()));
			if (h.get("best_qualities").size() + h.get("worst_qualities").size() == 0) return Reply.empty(204);
			mHashtagReviews.add(h);
			return Reply.json(201, hashtagReview(h, u));
		});
		route("GET", "/guy/([^/]+)/hashtag/([^/]+)/?", c -> Reply.ok(hashtagReview(hashtagReviewOf(c.group(1), c.group(2)), user(c))));
		route("DELETE", "/guy/([^/]+)/hashtag/([^/]+)/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode h = hashtagReviewOf(c.group(1), c.group(2));
			if (!u.path("id").asText().equals(h.path("user_id").asText())) throw new ApiError(403, error("You can only delete your own hashtags"));
			mHashtagReviews.remove(h);
			return Reply.empty(204);
		});
		route("GET", "/me/hashtag/guy/([^/]+)/?", c -> {
			final ObjectNode u = user(c);
			final ArrayNode best = arr(), worst = arr();
			for (ObjectNode h : mHashtagReviews) {
				if (c.group(1).equals(h.path("guy_id").asText()) && u.path("id").asText().equals(h.path("user_id").asText())) {
					for (JsonNode t : h.get("best_qualities")) if (!contains(best, t.asText())) best.add(t.asText());
					for (JsonNode t : h.get("worst_qualities")) if (!contains(worst, t.asText())) worst.add(t.asText());
				}
			}
			final ObjectNode result = obj();
			result.set("best_qualities", best);
			result.set("worst_qualities", worst);
			return Reply.ok(result);
		});

		// content: stories, dear dude, polls, tweets, flat pages, badges, activity
		route("GET", "/story/?", c -> {
			// girls read Dear Dude answers and polls; guys read the rest (the app shows no other kinds to each); a kind newer
			// than these reaches both
			final boolean girl = "female".equals(user(c).path("gender").asText());
			final List<JsonNode> list = new ArrayList<JsonNode>();
			for (JsonNode s : mSeed.path("stories")) {
				final boolean known = Arrays.asList("deardude", "dearlulu-poll", "dearlulu", "toplist", "sexed").contains(s.path("kind").asText());
				if (known && girl != Arrays.asList("deardude", "dearlulu-poll").contains(s.path("kind").asText()) && !"deardude".equals(s.path("kind").asText())) continue;
				if (c.param("category") == null || c.param("category").equals(s.path("category").asText())) list.add(story(s, c));
			}
			return Reply.ok(page(c, list));
		});
		route("GET", "/story/([a-z-]+)/([^/]+)/?", c -> {
			for (JsonNode s : mSeed.path("stories")) {
				if (s.path("id").asText().equals(c.group(2)) && s.path("kind").asText().equals(c.group(1))) return Reply.ok(story(s, c));
			}
			throw new ApiError(404, error("No such story"));
		});
		route("GET", "/deardude/?", c -> {
			user(c);
			final List<JsonNode> list = new ArrayList<JsonNode>();
			for (JsonNode d : mSeed.path("deardude")) list.add(((ObjectNode) d).deepCopy().put("created_on", now()));
			return Reply.ok(page(c, list));
		});
		route("GET", "/deardude/([^/]+)/?", c -> {
			user(c);
			return Reply.ok(((ObjectNode) seedItem("deardude", c.group(1))).deepCopy().put("created_on", now()));
		});
		route("GET", "/poll/?", c -> {
			final ObjectNode u = user(c);
			final List<JsonNode> list = new ArrayList<JsonNode>();
			for (JsonNode p : mSeed.path("polls")) list.add(poll(p, u));
			return Reply.ok(page(c, list));
		});
		route("GET", "/poll/([^/]+)/?", c -> Reply.ok(poll(seedItem("polls", c.group(1)), user(c))));
		route("GET", "/poll/([^/]+)/vote/?", c -> {
			final ObjectNode u = user(c);
			final String answer = mVotes.getOrDefault(seedItem("polls", c.group(1)).path("id").asText(), new HashMap<String, String>()).get(u.path("id").asText());
			if (answer == null) throw new ApiError(404, error("You have not voted"));
			return Reply.ok(obj().put("answer", answer).put("created_on", now()));
		});
		route("POST", "/poll/([^/]+)/vote/?", c -> {
			final ObjectNode u = user(c);
			final JsonNode p = seedItem("polls", c.group(1));
			final String answer = c.json().path("answer").asText(null);
			boolean valid = false;
			for (JsonNode a : p.path("answers")) valid |= a.path("answer").asText().equals(answer);
			if (!valid) throw new ApiError(400, fieldError("answer", "Choose one of the answers"));
			mVotes.computeIfAbsent(p.path("id").asText(), k -> new HashMap<String, String>()).put(u.path("id").asText(), answer);
			return Reply.json(201, obj().put("answer", answer).put("created_on", now()));
		});
		route("DELETE", "/poll/([^/]+)/vote/?", c -> {
			final ObjectNode u = user(c);
			mVotes.getOrDefault(c.group(1), new HashMap<String, String>()).remove(u.path("id").asText());
			return Reply.empty(204);
		});
		route("GET", "/tweets/?", c -> {
			user(c);
			final List<JsonNode> list = new ArrayList<JsonNode>();
			for (JsonNode t : mSeed.path("tweets")) list.add(((ObjectNode) t).deepCopy().put("created_at", now()));
			return Reply.ok(page(c, list));
		});
		route("GET", "/flatpage/?", c -> {
			final List<JsonNode> list = new ArrayList<JsonNode>();
			for (JsonNode f : mSeed.path("flatpages")) list.add(((ObjectNode) f).deepCopy().put("last_edited_on", now()));
			return Reply.ok(page(c, list));
		});
		route("GET", "/flatpage/([^/]+)/?", c -> {
			final JsonNode f = seedItem("flatpages", c.group(1));
			if (c.authorization == null) {
				// the WebView loads the page itself
				final String html = "<html><head><title>" + f.path("title").asText() + "</title></head><body>" + f.path("html").asText() + "</body></html>";
				return Reply.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
			return Reply.ok(((ObjectNode) f).deepCopy().put("last_edited_on", now()));
		});
		route("GET", "/badge/?", c -> Reply.ok(badges(user(c))));
		route("GET", "/badge/(dashboard|deardude)/?", c -> Reply.ok(badges(user(c))));
		route("DELETE", "/badge/(dashboard|deardude)/?", c -> {
			mBadges.computeIfAbsent(user(c).path("id").asText(), k -> new HashMap<String, Integer>()).put(c.group(1), 0);
			return Reply.empty(204);
		});
		route("GET", "/me/activity/?", c -> {
			final ObjectNode u = user(c);
			return Reply.ok(page(c, activity(u)));
		});
		route("PUT", "/me/activity/?", c -> {
			final ObjectNode u = user(c);
			final ArrayNode result = arr();
			for (JsonNode id : c.json().path("ids")) activityState(u, activityItem(u, id.asText()).path("id").asText()).put("is_read", true);
			for (JsonNode item : activity(u)) result.add(item);
			return Reply.ok(result);
		});
		route("PUT", "/me/activity/([^/]+)/?", c -> {
			final ObjectNode u = user(c);
			activityItem(u, c.group(1));
			activityState(u, c.group(1)).put("is_read", true).put("is_actioned", true);
			return Reply.ok(activityItem(u, c.group(1)));
		});
		route("DELETE", "/me/activity/([^/]+)/?", c -> {
			final ObjectNode u = user(c);
			activityItem(u, c.group(1));
			activityState(u, c.group(1)).put("deleted", true);
			return Reply.empty(204);
		});

		// sharing, flags, purchases
		route("POST", "/share/([a-z_]+)/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode share = c.json();
			share.put("id", newId("sh")).put("transport", c.group(1)).put("user", u.path("id").asText());
			if (!share.hasNonNull("link")) share.put("link", mServer.url() + "/s/" + share.path("id").asText());
			if (!share.hasNonNull("message")) share.put("message", "Take a look: " + share.path("link").asText());
			final JsonNode shared = sharedObject(share.path("object_id").asText());
			final String title = shared.path("title").asText("Take a look");
			share.put("subject", title).put("body", shared.path("question").asText(title) + " " + share.path("link").asText());
			mShares.put(share.path("id").asText(), share);
			return Reply.json(201, shareItem(share));
		});
		route("PUT", "/share/([a-z_]+)/([^/]+)/?", c -> {
			user(c);
			final ObjectNode share = mShares.get(c.group(2));
			if (share == null) throw new ApiError(404, error("No such share"));
			share.setAll(c.json());
			return Reply.ok(shareItem(share));
		});
		route("POST", "/flag/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode body = c.json();
			if (!"guy_image".equals(body.path("kind").asText()) || !mImages.containsKey(body.path("object_id").asText())) {
				throw new ApiError(400, fieldError("object_id", "Nothing to report"));
			}
			final ObjectNode flag = obj().put("id", newId("f")).put("object_id", body.path("object_id").asText()).put("kind", "guy_image");
			mFlags.add(flag.deepCopy().put("user", u.path("id").asText()));
			return Reply.json(201, flag);
		});
		route("POST", "/purchase/android/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode body = c.json();
			if (!body.hasNonNull("product_id") || !body.hasNonNull("transaction_id")) throw new ApiError(400, error("product_id and transaction_id are required"));
			final ObjectNode purchase = obj().put("product_id", body.path("product_id").asText())
					.put("expires_on", iso(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
			mPurchases.put(u.path("id").asText(), purchase);
			return Reply.json(201, purchase);
		});

		// truthbombs
		route("GET", "/truthbomb/?", this::truthbombs);
		route("POST", "/truthbomb/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode body = c.json();
			final String text = body.path("text").asText("").trim();
			if (text.isEmpty()) throw new ApiError(400, fieldError("text", "Write something"));
			final ObjectNode tb = obj().put("id", newId("tb")).put("text", text).put("gender", u.path("gender").asText())
					.put("user_id", u.path("id").asText()).put("created_on", now()).put("school", profileOf(u).path("school").asText(null))
					.put("person_age", age(u));
			if (body.has("location")) tb.set("location", body.get("location"));
			if (body.has("theme")) tb.set("theme", body.get("theme"));
			tb.putArray("likes");
			mTruthbombs.put(tb.path("id").asText(), tb);
			mComments.put(tb.path("id").asText(), new ArrayList<ObjectNode>());
			return Reply.json(201, truthbomb(tb, u));
		});
		route("GET", "/truthbomb/image/?", c -> {
			final String id = user(c).path("id").asText();
			final ArrayNode list = arr();
			for (JsonNode i : images(i -> i.path("truthbomb_background").asBoolean(), id)) {
				list.add(obj().put("id", i.path("id").asText()).put("url", i.path("url").asText()).put("thumbnail", i.path("thumbnail").asText())
						.put("width", i.path("width").asInt()).put("height", i.path("height").asInt()));
			}
			return Reply.ok(list);
		});
		route("GET", "/truthbomb/image/([^/]+)/?", c -> {
			final ObjectNode image = mImages.get(c.group(1));
			if (image == null || !image.path("truthbomb_background").asBoolean()) throw new ApiError(404, error("No such background"));
			final ObjectNode out = image(image, user(c).path("id").asText());
			if (!out.has("320x320")) out.put("320x320", out.path("url").asText() + "?size=320x320");
			return Reply.ok(out);
		});
		route("GET", "/truthbomb/([^/]+)/?", c -> Reply.ok(truthbomb(truthbomb(c.group(1)), user(c))));
		route("POST", "/truthbomb/([^/]+)/like/?", c -> {
			final ObjectNode u = user(c);
			final ArrayNode likes = (ArrayNode) truthbomb(c.group(1)).get("likes");
			if (!contains(likes, u.path("id").asText())) likes.add(u.path("id").asText());
			return Reply.json(201, truthbomb(truthbomb(c.group(1)), u));
		});
		route("POST", "/truthbomb/([^/]+)/flag/?", c -> {
			final ObjectNode u = user(c);
			truthbomb(c.group(1));
			mFlags.add(obj().put("id", newId("f")).put("object_id", c.group(1)).put("kind", "truthbomb").put("user", u.path("id").asText()));
			return Reply.empty(201);
		});
		route("GET", "/truthbomb/([^/]+)/comment/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode tb = truthbomb(c.group(1));
			final List<ObjectNode> all = new ArrayList<ObjectNode>(mComments.get(tb.path("id").asText()));
			if ("-created_on".equals(c.param("order"))) java.util.Collections.reverse(all);
			final int start = number(c, "start", 0);
			final int limit = number(c, "limit", 40);
			final ObjectNode result = obj().put("per_page", limit).put("start", String.valueOf(start));
			result.put("next", start + limit < all.size() ? String.valueOf(start + limit) : null);
			final ArrayNode results = result.putArray("results");
			for (ObjectNode cm : all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size()))) results.add(comment(cm, tb, u));
			return Reply.ok(result);
		});
		route("POST", "/truthbomb/([^/]+)/comment/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode tb = truthbomb(c.group(1));
			final ObjectNode body = c.json();
			final String text = body.path("text").asText("").trim();
			if (text.isEmpty()) throw new ApiError(400, fieldError("text", "Write something"));
			final String username = body.hasNonNull("username") ? checkedUsername(body) : chatNames(u.path("id").asText() + tb.path("id").asText()).get(0);
			final ObjectNode cm = obj().put("id", newId("cm")).put("text", text).put("user_id", u.path("id").asText())
					.put("username", username).put("created_on", now());
			mComments.get(tb.path("id").asText()).add(cm);
			return Reply.json(201, comment(cm, tb, u));
		});
		route("POST", "/truthbomb/([^/]+)/comment/([^/]+)/flag/?", c -> {
			final ObjectNode u = user(c);
			for (ObjectNode cm : mComments.get(truthbomb(c.group(1)).path("id").asText())) {
				if (cm.path("id").asText().equals(c.group(2))) {
					mFlags.add(obj().put("id", newId("f")).put("object_id", c.group(2)).put("kind", "truthbomb_comment").put("user", u.path("id").asText()));
					return Reply.empty(201);
				}
			}
			throw new ApiError(404, error("No such comment"));
		});
		route("GET", "/truthbomb/([^/]+)/username/?", c -> {
			final ObjectNode u = user(c);
			return Reply.ok(usernames(u.path("id").asText() + truthbomb(c.group(1)).path("id").asText()));
		});
		route("GET", "/truthbomb/([^/]+)/share/([a-z_]+)/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode tb = truthbomb(c.group(1));
			final ObjectNode share = obj().put("id", newId("sh")).put("transport", c.group(2)).put("kind", "generic").put("object_id", tb.path("id").asText())
					.put("user", u.path("id").asText()).put("link", mServer.url() + "/s/tb/" + tb.path("id").asText());
			share.put("message", tb.path("text").asText() + " " + share.path("link").asText()).put("tweet", tb.path("text").asText())
					.put("subject", tb.path("text").asText()).put("body", share.path("message").asText());
			mShares.put(share.path("id").asText(), share);
			return Reply.ok(shareItem(share));
		});

		// chat
		route("GET", "/guy/([^/]+)/username/?", c -> Reply.ok(usernames(user(c).path("id").asText() + guy(c.group(1)).path("id").asText())));
		route("POST", "/chat/?", this::createChat);
		route("GET", "/chat/?", c -> {
			final ObjectNode u = user(c);
			final List<JsonNode> list = new ArrayList<JsonNode>();
			for (ObjectNode room : mRooms.values()) if (inRoom(u, room)) list.add(chatRoom(room, u));
			list.sort(Comparator.comparing((JsonNode r) -> r.path("updated_on").asText()).reversed());
			return Reply.ok(page(c, list));
		});
		route("GET", "/chat/([^/]+)/?", c -> {
			final ObjectNode u = user(c);
			return Reply.ok(chatRoom(room(u, c.group(1)), u));
		});
		route("PUT", "/chat/([^/]+)/?", c -> {
			final ObjectNode u = user(c);
			final ObjectNode room = room(u, c.group(1));
			if (!"open".equals(room.path("status").asText())) throw new ApiError(403, error("This chat has ended"));
			room.put("updated_on", now());
			return Reply.ok(chatRoom(room, u));
		});
		route("DELETE", "/chat/([^/]+)/?", c -> {
			room(user(c), c.group(1)).put("status", "closed").put("updated_on", now());
			return Reply.empty(204);
		});
		route("DELETE", "/chat/([^/]+)/block/?", c -> {
			final ObjectNode u = user(c);
			room(u, c.group(1)).put("status", "closed").put("updated_on", now()).put("blocked_by", u.path("id").asText());
			mFlags.add(obj().put("id", newId("f")).put("object_id", c.group(1)).put("kind", "chat").put("user", u.path("id").asText()));
			return Reply.empty(204);
		});

		// uploaded files
		mServer.other("GET", "/stub/file/([^/]+)", c -> {
			synchronized (ApiStandIn.this) {
				final byte[] bytes = mFiles.get(c.group(1));
				if (bytes == null && !mImages.containsKey(c.group(1)) && !"placeholder".equals(c.group(1))) throw new ApiError(404, error("No such file"));
				return Reply.bytes(200, bytes == null ? "image/png" : mImages.get(c.group(1)).path("content_type").asText("image/jpeg"),
						bytes == null ? StubServer.PNG : bytes);
			}
		});
	}

	// ------------------------------------------------------------------ sign-in and users

	private Reply facebookToken(Call c) throws Exception {
		final ObjectNode body = c.json();
		final String token = body.path("token").asText("");
		if (token.isEmpty()) throw new ApiError(400, fieldError("token", "A Facebook token is required"));
		for (ObjectNode u : mUsers.values()) {
			if (token.equals(u.path("fb_token").asText())) {
				if (!u.path("is_active").asBoolean()) {
					if (!body.path("unblacklist").asBoolean()) throw new ApiError(423, error("This account is deactivated"));
					u.put("is_active", true);
				}
				return Reply.ok(apiKey(u, false));
			}
		}
		// a token never seen: a new girl account, as Facebook sign-in is the girls' way in
		final ObjectNode u = newUser("female", null);
		u.put("fb_token", token).put("first_name", "New").put("last_name", "User");
		return Reply.json(201, apiKey(u, true));
	}

	private Reply requestCode(Call c) throws Exception {
		final String mobile = mobile(c.json());
		final String code = String.format(Locale.US, "%04d", mRandom.nextInt(10000));
		mCodes.put(mobile, code);
		return Reply.empty(201);
	}

	private Reply checkCode(Call c) throws Exception {
		final ObjectNode body = c.json();
		final String mobile = mobile(body);
		checkCode(mobile, body.path("code").asText(""));
		for (ObjectNode u : mUsers.values()) {
			if (mobile.equals(u.path("mobile").asText())) {
				u.put("is_active", true);
				return Reply.ok(apiKey(u, false));
			}
		}
		// no account for this number yet: no key, the app goes on to registration with the same code
		return Reply.ok(obj().putNull("api_key").putNull("gender").put("is_new", true));
	}

	private Reply register(Call c) throws Exception {
		final ObjectNode body = c.json();
		if (body.size() == 1 && body.has("email")) {
			// email validation
			if (!body.path("email").asText().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, fieldError("email", "Enter a valid email address"));
			for (ObjectNode u : mUsers.values()) {
				if (body.path("email").asText().equalsIgnoreCase(u.path("email").asText())) throw new ApiError(400, fieldError("email", "This email is already in use"));
			}
			return Reply.ok(obj().put("email", body.path("email").asText()));
		}
		final ObjectNode errors = obj();
		// a girl signs up with her number and code only; a guy also gives his name and birthday
		for (String field : c.guy ? new String[] {"first_name", "last_name", "dob", "mobile", "code"} : new String[] {"mobile", "code"}) {
			if (body.path(field).asText("").trim().isEmpty()) errors.putArray(field).add("This field is required");
		}
		if (!body.path("dob").asText("").isEmpty() && !body.path("dob").asText().matches("\\d{4}-\\d{2}-\\d{2}")) errors.putArray("dob").add("Use the format YYYY-MM-DD");
		if (errors.size() > 0) {
			final ObjectNode e = obj();
			e.putArray("errors");
			e.set("field_errors", errors);
			throw new ApiError(400, e);
		}
		final String mobile = body.path("mobile").asText().trim();
		checkCode(mobile, body.path("code").asText());
		for (ObjectNode u : mUsers.values()) {
			if (mobile.equals(u.path("mobile").asText())) throw new ApiError(400, fieldError("mobile", "An account with this number already exists"));
		}
		final ObjectNode u = newUser(c.guy ? "male" : "female", mobile);
		for (String field : new String[] {"first_name", "last_name", "dob"}) if (body.hasNonNull(field)) u.put(field, body.path(field).asText().trim());
		if (c.guy) {
			final ObjectNode g = mGuys.get(u.path("id").asText());
			g.put("first_name", u.path("first_name").asText()).put("last_name", u.path("last_name").asText()).put("age", String.valueOf(age(u)));
		}
		mCodes.remove(mobile);
		return Reply.json(201, apiKey(u, true));
	}

	private ObjectNode newUser(String gender, String mobile) {
		final ObjectNode u = obj().put("id", newId(gender.equals("male") ? "g" : "u")).put("gender", gender).put("api_key", UUID.randomUUID().toString())
				.put("mobile", mobile).put("is_active", true).put("date_joined", now());
		u.putArray("favorites");
		mUsers.put(u.path("id").asText(), u);
		mKeys.put(u.path("api_key").asText(), u.path("id").asText());
		if (gender.equals("male")) {
			// a guy's account is also his profile that girls see and review; an existing profile with his number becomes his
			for (ObjectNode g : mGuys.values()) {
				if (mobile != null && mobile.equals(g.path("mobile").asText()) && !mUsers.containsKey(g.path("id").asText())) {
					mUsers.remove(u.path("id").asText());
					u.put("id", g.path("id").asText());
					mUsers.put(u.path("id").asText(), u);
					mKeys.put(u.path("api_key").asText(), u.path("id").asText());
					return u;
				}
			}
			mGuys.put(u.path("id").asText(), obj().put("id", u.path("id").asText()).put("mobile", mobile).put("mh", mobileHash(String.valueOf(mobile)))
					.put("views", 0).put("profile_views", 0).put("searches", 0));
		}
		return u;
	}

	private ObjectNode apiKey(ObjectNode u, boolean isNew) {
		if (!mKeys.containsKey(u.path("api_key").asText())) {
			u.put("api_key", UUID.randomUUID().toString());
			mKeys.put(u.path("api_key").asText(), u.path("id").asText());
		}
		// an account flagged to be joined to a verified phone number must reconcile before going on
		return obj().put("api_key", u.path("api_key").asText()).put("gender", u.path("gender").asText()).put("is_new", isNew)
				.put("must_reconcile", u.path("must_reconcile").asBoolean());
	}

	private static String mobile(ObjectNode body) throws ApiError {
		final String mobile = body.path("mobile").asText("").trim();
		if (!mobile.matches("\\+?[0-9]{7,15}")) throw new ApiError(400, fieldError("mobile", "Enter a valid mobile number"));
		return mobile;
	}

	private void checkCode(String mobile, String code) throws ApiError {
		if (!mCodes.containsKey(mobile)) throw new ApiError(400, fieldError("code", "Request a verification code first"));
		if (!mCodes.get(mobile).equals(code.trim())) throw new ApiError(400, fieldError("code", "The verification code is wrong"));
	}

	private static String apiKey(Call c) {
		String auth = c.authorization;
		if (auth == null) return c.param("api_key");
		auth = auth.trim();
		final int space = auth.indexOf(' ');
		if (space > 0) {
			final String scheme = auth.substring(0, space);
			auth = auth.substring(space + 1).trim();
			if (scheme.equalsIgnoreCase("Basic")) {
				try {
					final String decoded = new String(Base64.getDecoder().decode(auth), StandardCharsets.UTF_8);
					auth = decoded.contains(":") ? decoded.substring(0, decoded.indexOf(':')) : decoded;
					if (auth.isEmpty()) auth = decoded.substring(decoded.indexOf(':') + 1);
				} catch (IllegalArgumentException e) {
					return null;
				}
			}
		}
		return auth;
	}

	/** The signed-in user, or a 401. */
	private ObjectNode user(Call c) throws ApiError {
		final String key = apiKey(c);
		final String id = key == null ? null : mKeys.get(key);
		final ObjectNode u = id == null ? null : mUsers.get(id);
		if (u == null || !u.path("is_active").asBoolean()) throw new ApiError(401, error("Invalid API key"));
		return u;
	}

	private ObjectNode myGuy(Call c) throws ApiError {
		final ObjectNode u = user(c);
		if (!"male".equals(u.path("gender").asText())) throw new ApiError(403, error("Only for guys"));
		return mGuys.get(u.path("id").asText());
	}

	/** The data another user sees of u: his guy profile for a guy, the account itself for a girl. */
	private ObjectNode profileOf(ObjectNode u) {
		final ObjectNode g = mGuys.get(u.path("id").asText());
		return "male".equals(u.path("gender").asText()) && g != null ? g : u;
	}

	private ObjectNode me(ObjectNode u) {
		final String id = u.path("id").asText();
		if ("male".equals(u.path("gender").asText())) {
			final ObjectNode me = guyProfile(mGuys.get(id), u);
			// his own scores are numbers: categories without reviews are left out, and overall is null without any
			for (String category : CATEGORIES) if ("NaN".equals(me.path("scores").path(category).asText())) ((ObjectNode) me.get("scores")).remove(category);
			if ("NaN".equals(me.path("overall").asText())) me.putNull("overall");
			me.put("age", u.hasNonNull("dob") ? age(u) : me.path("age").asInt(0));
			me.put("email", u.path("email").asText(null)).put("date_joined", u.path("date_joined").asText())
					.put("is_fresh", reviewsOf(id).isEmpty()).put("must_reconcile", u.path("must_reconcile").asBoolean()).set("notification_settings", notifications(u, true));
			return me;
		}
		final ObjectNode me = obj().put("id", id).put("first_name", u.path("first_name").asText(null)).put("last_name", u.path("last_name").asText(null))
				.put("dob", u.hasNonNull("dob") ? u.path("dob").asText() + "T00:00:00Z" : null).put("is_active", u.path("is_active").asBoolean())
				.put("mh", mobileHash(u.path("mobile").asText())).put("email", u.path("email").asText(null))
				.put("is_fresh", u.path("favorites").size() == 0).put("must_reconcile", u.path("must_reconcile").asBoolean()).put("invitation_keys", 3 - invitationsBy(id));
		me.set("image", userImage(u));
		me.set("location", u.get("location"));
		me.set("hometown", u.get("location"));
		me.set("notification_settings", notifications(u, false));
		me.putArray("school_ids");
		return me;
	}

	private int invitationsBy(String userId) {
		int n = 0;
		for (ObjectNode i : mInvitations.values()) if (userId.equals(i.path("inviter").asText())) n++;
		return Math.min(n, 3);
	}

	private ObjectNode notifications(ObjectNode u, boolean guy) {
		if (!u.has("notification_settings")) {
			final ObjectNode n = u.putObject("notification_settings");
			for (String key : guy ? new String[] {"on_reviews", "sexed", "updates_on_stats", "truthbombs", "messaging"}
					: new String[] {"favorites", "friends", "deardude", "truthbombs", "messaging"}) {
				n.put(key, true);
			}
		}
		return (ObjectNode) u.get("notification_settings");
	}

	private Reply updateMe(Call c) throws Exception {
		final ObjectNode account = user(c);
		final ObjectNode body = c.json();
		final boolean guy = "male".equals(account.path("gender").asText());
		// changes go to copies that are kept only when the whole body is valid
		final ObjectNode u = account.deepCopy();
		final ObjectNode profile = guy ? profileOf(account).deepCopy() : u;
		for (Iterator<Map.Entry<String, JsonNode>> it = body.fields(); it.hasNext(); ) {
			final Map.Entry<String, JsonNode> e = it.next();
			switch (e.getKey()) {
			case "image_id":
				ownImage(u, e.getValue().asText());
				u.put("image_id", e.getValue().asText());
				break;
			case "notification_settings":
				notifications(u, guy).setAll((ObjectNode) e.getValue());
				break;
			case "email":
				if (!e.getValue().asText().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, fieldError("email", "Enter a valid email address"));
				u.set("email", e.getValue());
				break;
			case "location":
				if (!e.getValue().isNull() && (!e.getValue().isArray() || e.getValue().size() != 2)) throw new ApiError(400, fieldError("location", "Expected [latitude, longitude]"));
				u.set("location", e.getValue());
				profile.set("location", e.getValue());
				break;
			case "code": case "dob": case "mobile":
				u.set(e.getKey(), e.getValue());
				break;
			case "relationship_status": case "best_things": case "worst_things": case "turn_ons": case "turn_offs":
				if (!guy) throw new ApiError(400, fieldError(e.getKey(), "Only guys have this field"));
				if (!e.getKey().equals("relationship_status")) known(e.getValue(), e.getKey());
				profile.set(e.getKey(), e.getValue());
				break;
			default:
				throw new ApiError(400, fieldError(e.getKey(), "Unknown field"));
			}
		}
		account.setAll(u);
		if (guy) profileOf(account).setAll(profile);
		return Reply.ok(me(account));
	}

	private Reply stats(Call c) throws Exception {
		final ObjectNode u = user(c);
		final String id = u.path("id").asText();
		final ObjectNode s = obj().put("id", id).put("gender", u.path("gender").asText()).put("age", age(u)).put("is_staff", false).put("is_student", false)
				.put("is_ambassador", false).put("date_joined", u.path("date_joined").asText()).put("last_visited_on", now())
				.put("school", profileOf(u).path("school").asText(null)).put("relationship_status", profileOf(u).path("relationship_status").asText(null))
				.put("dob", u.hasNonNull("dob") ? u.path("dob").asText() + "T00:00:00Z" : null);
		if ("male".equals(u.path("gender").asText())) return Reply.ok(s.put("number_of_achievements", 0));
		int reviewed = 0, hashtagged = 0;
		for (ObjectNode r : mReviews) if (id.equals(r.path("user_id").asText())) reviewed++;
		for (ObjectNode h : mHashtagReviews) if (id.equals(h.path("user_id").asText())) hashtagged++;
		int shared = 0;
		for (ObjectNode sh : mShares.values()) if (id.equals(sh.path("user").asText())) shared++;
		s.put("number_of_guys_reviewed", reviewed + hashtagged).put("number_of_guys_favorited", u.path("favorites").size())
				.put("number_of_invites_sent", invitationsBy(id)).put("number_of_guys_shared", shared).put("number_of_visits", 1)
				.put("entry_method", u.hasNonNull("fb_token") ? "facebook" : "mobile").put("invitation_keys", 3 - invitationsBy(id));
		return Reply.ok(s);
	}

	// ------------------------------------------------------------------ guys

	private ObjectNode guy(String id) throws ApiError {
		final ObjectNode g = id == null ? null : mGuys.get(id);
		if (g == null) throw new ApiError(404, error("No such guy"));
		return g;
	}

	private Reply guys(Call c) throws Exception {
		final ObjectNode u = user(c);
		final String q = c.param("q") == null ? null : c.param("q").toLowerCase(Locale.US);
		final String connection = c.param("connection");
		final String age = c.param("age");
		final List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode g : mGuys.values()) {
			if (q != null && !fullName(g).toLowerCase(Locale.US).contains(q)) continue;
			if (("favorite".equals(connection) || "1".equals(c.param("favorites"))) && !contains((ArrayNode) u.get("favorites"), g.path("id").asText())) continue;
			if (("friend".equals(connection) || "1".equals(c.param("friends"))) && !isFriend(u, g)) continue;
			if ("1".equals(c.param("reviews")) && reviewsOf(g.path("id").asText()).isEmpty()) continue;
			if (c.param("college") != null && !c.param("college").equalsIgnoreCase(g.path("school").asText())) continue;
			if (age != null) {
				final String[] range = age.split(",", -1);
				final int a = g.path("age").asInt(-1);
				if (a < 0 || (!range[0].isEmpty() && a < Integer.parseInt(range[0]))
						|| (range.length > 1 && !range[1].isEmpty() && a > Integer.parseInt(range[1]))) continue;
			}
			if (q != null) g.put("searches", g.path("searches").asInt() + 1);
			found.add(g);
		}
		final String order = c.param("order") != null ? c.param("order") : c.param("distance") != null ? "distance" : null;
		if ("-overall".equals(order) || "-sex".equals(order)) {
			final String category = order.substring(1);
			found.sort(Comparator.comparingDouble((ObjectNode g) -> -score(reviewsOf(g.path("id").asText()), category)));
		} else if ("distance".equals(order) && u.path("location").size() == 2) {
			found.sort(Comparator.comparingDouble((ObjectNode g) -> distance(u.get("location"), g.get("location"))));
		}
		final List<JsonNode> profiles = new ArrayList<JsonNode>();
		for (ObjectNode g : found) profiles.add(guyProfile(g, u));
		final ObjectNode page = page(c, profiles);
		page.putObject("sprinkle").put("e", false).put("m", 5);
		return Reply.ok(page);
	}

	private Reply addGuy(Call c) throws Exception {
		final ObjectNode u = user(c);
		final ObjectNode body = c.json();
		final String mobile = body.path("mobile").asText("").replaceAll("[ ()-]", "");
		if (!mobile.matches("\\+?[0-9]{7,15}")) throw new ApiError(400, fieldError("mobile", "Enter a valid mobile number"));
		for (ObjectNode g : mGuys.values()) {
			if (mobile.equals(g.path("mobile").asText())) return Reply.ok(guyProfile(g, u));
		}
		final ObjectNode g = obj().put("id", newId("g")).put("mobile", mobile).put("mh", mobileHash(mobile))
				.put("first_name", body.path("first_name").asText("").trim()).put("last_name", body.path("last_name").asText("").trim())
				.put("email", body.path("email").asText(null)).put("added_by", u.path("id").asText()).put("views", 0).put("profile_views", 0).put("searches", 0);
		if (g.path("first_name").asText().isEmpty()) g.put("first_name", mobile);
		mGuys.put(g.path("id").asText(), g);
		return Reply.json(201, guyProfile(g, u));
	}

	private boolean isFriend(ObjectNode viewer, ObjectNode g) {
		return viewer.path("id").asText().equals(g.path("added_by").asText())
				|| viewer.has("contacts") && contains((ArrayNode) viewer.get("contacts"), g.path("mh").asText());
	}

	/** GuyProfile as the viewer sees it, with scores, counters and qualities worked out from what is stored. */
	private ObjectNode guyProfile(ObjectNode g, ObjectNode viewer) {
		final String id = g.path("id").asText();
		final List<ObjectNode> reviews = reviewsOf(id);
		final ObjectNode p = obj().put("id", id).put("first_name", g.path("first_name").asText("")).put("last_name", g.path("last_name").asText(null))
				.put("is_active", !g.has("added_by")).put("mh", g.path("mh").asText()).put("relationship_status", g.path("relationship_status").asText(null))
				.put("age", g.path("age").asText(null)).put("school", g.path("school").asText(null)).put("location_name", g.path("location_name").asText(null));
		p.set("image", guyImage(g, viewer.path("id").asText()));
		p.set("location", g.get("location"));
		p.set("scores", scores(reviews));
		p.put("overall", overall(reviews));
		int favorites = 0;
		for (ObjectNode u : mUsers.values()) if (contains((ArrayNode) u.get("favorites"), id)) favorites++;
		int images = 0;
		for (ObjectNode i : mImages.values()) if (id.equals(i.path("guy_id").asText()) || (id.equals(i.path("owner").asText()) && !i.has("guy_id"))) images++;
		p.put("number_of_favorites", favorites).put("number_of_views", g.path("views").asInt()).put("number_of_profile_views", g.path("profile_views").asInt())
				.put("number_of_reviews", reviews.size()).put("number_of_searches", g.path("searches").asInt())
				.put("is_favorite", contains((ArrayNode) viewer.get("favorites"), id)).put("is_friend", isFriend(viewer, g))
				.put("number_of_recommendations", 0).put("popularity", favorites + reviews.size()).put("relevancy_tag", (String) null)
				.put("number_of_images", images);
		final Map<String, Integer> best = new LinkedHashMap<String, Integer>(), worst = new LinkedHashMap<String, Integer>();
		final List<ObjectNode> tagged = new ArrayList<ObjectNode>(reviews);
		for (ObjectNode h : mHashtagReviews) if (id.equals(h.path("guy_id").asText())) tagged.add(h);
		for (ObjectNode r : tagged) {
			for (JsonNode t : r.path("best_qualities")) best.merge(t.asText(), 1, Integer::sum);
			for (JsonNode t : r.path("worst_qualities")) worst.merge(t.asText(), 1, Integer::sum);
		}
		p.set("best_qualities", StubServer.JSON.valueToTree(best));
		p.set("worst_qualities", StubServer.JSON.valueToTree(worst));
		for (String field : new String[] {"best_things", "worst_things", "turn_ons", "turn_offs"}) p.set(field, g.has(field) ? g.get(field) : arr());
		return p;
	}

	private String fullName(ObjectNode g) {
		return (g.path("first_name").asText("") + " " + g.path("last_name").asText("")).trim();
	}

	// ------------------------------------------------------------------ reviews

	private List<ObjectNode> reviewsOf(String guyId) {
		final List<ObjectNode> list = new ArrayList<ObjectNode>();
		for (ObjectNode r : mReviews) if (guyId.equals(r.path("guy_id").asText())) list.add(r);
		return list;
	}

	private ObjectNode reviewOf(String guyId, String reviewId) throws ApiError {
		for (ObjectNode r : reviewsOf(guy(guyId).path("id").asText())) if (reviewId.equals(r.path("id").asText())) return r;
		throw new ApiError(404, error("No such review"));
	}

	private ObjectNode hashtagReviewOf(String guyId, String reviewId) throws ApiError {
		for (ObjectNode h : mHashtagReviews) {
			if (guyId.equals(h.path("guy_id").asText()) && reviewId.equals(h.path("id").asText())) return h;
		}
		throw new ApiError(404, error("No such hashtag review"));
	}

	private Reply postReview(Call c) throws Exception {
		final ObjectNode u = user(c);
		final ObjectNode g = guy(c.group(1));
		if (blocked(u, g)) throw new ApiError(404, error("This guy can't be reviewed"));
		final ObjectNode body = c.json();
		final String relationship = body.path("relationship").asText("");
		if (!RELATIONSHIPS.contains(relationship)) throw new ApiError(400, fieldError("relationship", "Choose how you know him"));
		final ObjectNode scores = obj();
		for (String category : CATEGORIES) {
			if (!body.has(category)) continue;
			final double score = body.path(category).asDouble(-1);
			if (score < 0 || score > 10) throw new ApiError(400, fieldError(category, "A score is between 0 and 10"));
			scores.put(category, score);
		}
		if (scores.size() == 0) throw new ApiError(400, error("Answer at least one question"));
		// A second review of hers (her changed mind) replaces the first
		mReviews.removeIf(r -> g.path("id").asText().equals(r.path("guy_id").asText()) && u.path("id").asText().equals(r.path("user_id").asText()));
		final ObjectNode r = obj().put("id", newId("r")).put("guy_id", g.path("id").asText()).put("user_id", u.path("id").asText())
				.put("relationship", relationship).put("created_on", now());
		r.set("best_qualities", known(body.path("best_qualities"), "best_qualities"));
		r.set("worst_qualities", known(body.path("worst_qualities"), "worst_qualities"));
		r.set("scores", scores);
		r.putObject("opinions");
		mReviews.add(r);
		return Reply.json(201, review(r, u));
	}

	/** Whether the guy blocked a chat the girl started with him. */
	private boolean blocked(ObjectNode girl, ObjectNode g) {
		for (ObjectNode room : mRooms.values()) {
			if (girl.path("id").asText().equals(room.path("creator").asText()) && g.path("id").asText().equals(room.path("blocked_by").asText())) return true;
		}
		return false;
	}

	/** The tags in value that the seed knows for the list (qualities, or a guy's tag list); others give a 400. */
	private ArrayNode known(JsonNode value, String list) throws ApiError {
		final JsonNode allowed = mSeed.path("qualities").has(list) ? mSeed.path("qualities").get(list) : mSeed.path("taglists").get(list);
		final ArrayNode tags = arr();
		if (value == null || value.isMissingNode() || value.isNull()) return tags;
		for (JsonNode t : value) {
			if (allowed != null && !contains((ArrayNode) allowed, t.asText())) throw new ApiError(400, fieldError(list, "Unknown hashtag " + t.asText()));
			tags.add(t.asText());
		}
		return tags;
	}

	private ObjectNode review(ObjectNode r, ObjectNode viewer) {
		final ObjectNode opinions = (ObjectNode) r.get("opinions");
		int agree = 0, disagree = 0;
		for (JsonNode kind : opinions) {
			if ("agreement".equals(kind.asText())) agree++;
			else disagree++;
		}
		final String mine = opinions.path(viewer.path("id").asText()).asText("");
		final ObjectNode out = obj().put("id", r.path("id").asText()).put("guy_id", r.path("guy_id").asText())
				.put("relationship", r.path("relationship").asText()).put("created_on", r.path("created_on").asText())
				.put("number_of_agreements", agree).put("number_of_disagreements", disagree)
				.put("has_agreed", mine.equals("agreement")).put("has_disagreed", mine.equals("disagreement"))
				.put("is_creator", viewer.path("id").asText().equals(r.path("user_id").asText()));
		out.set("scores", scores(java.util.Collections.singletonList(r)));
		out.put("overall", overall(java.util.Collections.singletonList(r)));
		out.set("best_qualities", r.get("best_qualities"));
		out.set("worst_qualities", r.get("worst_qualities"));
		out.put("summary", r.path("summary").asText(null));
		return out;
	}

	private ObjectNode hashtagReview(ObjectNode h, ObjectNode viewer) {
		final ObjectNode out = obj().put("id", h.path("id").asText()).put("guy_id", h.path("guy_id").asText())
				.put("is_creator", viewer.path("id").asText().equals(h.path("user_id").asText())).put("created_on", h.path("created_on").asText());
		out.set("best_qualities", h.get("best_qualities"));
		out.set("worst_qualities", h.get("worst_qualities"));
		return out;
	}

	/** The mean score of a category over reviews, NaN without any. */
	private static double score(List<ObjectNode> reviews, String category) {
		if (category.equals("overall")) {
			double sum = 0;
			int n = 0;
			for (String c : CATEGORIES) {
				final double s = score(reviews, c);
				if (!Double.isNaN(s)) {
					sum += s;
					n++;
				}
			}
			return n == 0 ? Double.NaN : sum / n;
		}
		double sum = 0;
		int n = 0;
		for (ObjectNode r : reviews) {
			if (r.path("scores").has(category)) {
				sum += r.path("scores").path(category).asDouble();
				n++;
			}
		}
		return n == 0 ? Double.NaN : sum / n;
	}

	private static ObjectNode scores(List<ObjectNode> reviews) {
		final ObjectNode scores = obj();
		for (String category : CATEGORIES) scores.put(category, format(score(reviews, category)));
		return scores;
	}

	private static String overall(List<ObjectNode> reviews) {
		return format(score(reviews, "overall"));
	}

	private static String format(double score) {
		return Double.isNaN(score) ? "NaN" : String.format(Locale.US, "%.1f", score);
	}

	private String categoryName(String category) {
		if (category == null) return null;
		for (JsonNode c : mSeed.path("client_config").path("categories")) if (c.has(category)) return c.path(category).asText();
		return null;
	}

	// ------------------------------------------------------------------ images

	private ObjectNode upload(Call c, ObjectNode u, String guyId) throws ApiError {
		byte[] bytes = c.body;
		String type = c.contentType;
		if (type != null && type.startsWith("multipart/")) {
			final Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (!m.find()) throw new ApiError(400, error("Malformed multipart body"));
			final Part part = part(c.body, m.group(1), "image");
			if (part == null) throw new ApiError(400, fieldError("image", "No image was sent"));
			bytes = part.bytes;
			type = part.type;
		}
		if (bytes.length == 0) throw new ApiError(400, fieldError("image", "No image was sent"));
		final ObjectNode image = obj().put("id", newId("img")).put("owner", u.path("id").asText()).put("content_type", type == null ? "image/jpeg" : type)
				.put("width", 640).put("height", 640);
		if (guyId != null) image.put("guy_id", guyId);
		final int[] size = imageSize(bytes);
		if (size != null) image.put("width", size[0]).put("height", size[1]);
		mImages.put(image.path("id").asText(), image);
		mFiles.put(image.path("id").asText(), bytes);
		return image;
	}

	private static final class Part {
		byte[] bytes;
		String type;
	}

	/** The named part of a multipart body. */
	private static Part part(byte[] body, String boundary, String name) {
		final String text = new String(body, StandardCharsets.ISO_8859_1);
		final String delimiter = "--" + boundary;
		int at = text.indexOf(delimiter);
		while (at >= 0) {
			final int headersStart = at + delimiter.length() + 2;
			final int headersEnd = text.indexOf("\r\n\r\n", headersStart);
			final int next = text.indexOf("\r\n" + delimiter, headersEnd < 0 ? headersStart : headersEnd);
			if (headersEnd < 0 || next < 0) return null;
			final String headers = text.substring(headersStart, headersEnd);
			if (headers.matches("(?is).*name=\"" + Pattern.quote(name) + "\".*")) {
				final Part part = new Part();
				part.bytes = Arrays.copyOfRange(body, headersEnd + 4, next);
				final Matcher t = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
				part.type = t.find() ? t.group(1) : null;
				return part;
			}
			at = next + 2;
		}
		return null;
	}

	/** Width and height of a PNG or JPEG, or null. */
	private static int[] imageSize(byte[] b) {
		if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
			return new int[] {int32(b, 16), int32(b, 20)};
		}
		for (int i = 2; b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && i + 9 < b.length; ) {
			final int marker = b[i + 1] & 0xff;
			final int length = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
			if (marker >= 0xc0 && marker <= 0xc3) return new int[] {((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff), ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff)};
			i += 2 + length;
		}
		return null;
	}

	private static int int32(byte[] b, int at) {
		return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
	}

	private ObjectNode ownImage(ObjectNode u, String imageId) throws ApiError {
		final ObjectNode image = mImages.get(imageId);
		if (image == null || !u.path("id").asText().equals(image.path("owner").asText())) throw new ApiError(404, error("No such image"));
		return image;
	}

	private List<JsonNode> images(Predicate<ObjectNode> filter, String viewerId) {
		final List<JsonNode> list = new ArrayList<JsonNode>();
		for (ObjectNode i : mImages.values()) if (filter.test(i)) list.add(image(i, viewerId));
		return list;
	}

	/** Image JSON; its URL is on this server. */
	private ObjectNode image(ObjectNode i, String viewerId) {
		final String url = mServer.url() + "/stub/file/" + i.path("id").asText();
		final String owner = i.path("owner").asText();
		final ObjectNode profileOwner = mGuys.containsKey(i.path("guy_id").asText()) ? mGuys.get(i.path("guy_id").asText()) : mUsers.get(owner);
		return sized(obj().put("id", i.path("id").asText()).put("url", url).put("thumbnail", url).put("width", i.path("width").asInt(640))
				.put("height", i.path("height").asInt(640))
				.put("is_profile_image", profileOwner != null && i.path("id").asText().equals(profileOwner.path("image_id").asText()))
				.put("is_placeholder_image", false).put("is_creator", viewerId.equals(owner)));
	}

	/** Adds to image JSON one URL per requested size, keyed by the size as asked ("320", "320x320"). */
	private ObjectNode sized(ObjectNode image) {
		final String url = image.path("url").asText();
		for (String size : mDimensions) {
			if (!size.isEmpty()) image.put(size, url + (url.contains("?") ? "&" : "?") + "size=" + size);
		}
		return image;
	}

	private ObjectNode placeholder() {
		final String url = mServer.url() + "/stub/file/placeholder";
		return sized(obj().put("id", "placeholder").put("url", url).put("thumbnail", url).put("width", 1).put("height", 1)
				.put("is_profile_image", false).put("is_placeholder_image", true).put("is_creator", false));
	}

	private ObjectNode guyImage(ObjectNode g, String viewerId) {
		final ObjectNode u = mUsers.get(g.path("id").asText());
		final String imageId = g.hasNonNull("image_id") ? g.path("image_id").asText() : u != null ? u.path("image_id").asText(null) : null;
		if (imageId != null && mImages.containsKey(imageId)) return image(mImages.get(imageId), viewerId);
		if (g.hasNonNull("fb_uid")) {
			final String url = mServer.url() + "/" + g.path("fb_uid").asText() + "/picture?type=large";
			return sized(obj().put("id", "fb" + g.path("fb_uid").asText()).put("url", url).put("thumbnail", url).put("width", 1).put("height", 1)
					.put("is_profile_image", true).put("is_placeholder_image", false).put("is_creator", false));
		}
		return placeholder();
	}

	private ObjectNode userImage(ObjectNode u) {
		final String imageId = u.path("image_id").asText(null);
		return imageId != null && mImages.containsKey(imageId) ? image(mImages.get(imageId), u.path("id").asText()) : placeholder();
	}

	// ------------------------------------------------------------------ content

	private JsonNode seedItem(String list, String id) throws ApiError {
		for (JsonNode item : mSeed.path(list)) if (id.equals(item.path("id").asText())) return item;
		throw new ApiError(404, error("Not found"));
	}

	private ObjectNode story(JsonNode s, Call c) throws ApiError {
		final ObjectNode out = ((ObjectNode) s).deepCopy();
		out.remove("category");
		out.put("created_on", now());
		out.set("image", placeholder().put("is_placeholder_image", false));
		if (s.hasNonNull("poll_id")) {
			final JsonNode p = poll(seedItem("polls", s.path("poll_id").asText()), user(c));
			out.set("answers", p.get("answers"));
			out.set("current_vote", p.get("current_vote"));
		}
		return out;
	}

	private ObjectNode poll(JsonNode p, ObjectNode u) {
		final ObjectNode out = ((ObjectNode) p).deepCopy();
		final Map<String, String> votes = mVotes.getOrDefault(p.path("id").asText(), new HashMap<String, String>());
		for (JsonNode a : out.path("answers")) {
			int n = 0;
			for (String v : votes.values()) if (v.equals(a.path("answer").asText())) n++;
			((ObjectNode) a).put("percentage_of_votes", votes.isEmpty() ? 0 : Math.round(100f * n / votes.size()));
		}
		out.put("current_vote", votes.get(u.path("id").asText())).put("created_on", now());
		return out;
	}

	private ObjectNode badges(ObjectNode u) {
		final Map<String, Integer> seen = mBadges.getOrDefault(u.path("id").asText(), new HashMap<String, Integer>());
		int unread = 0;
		for (JsonNode a : activity(u)) if (!a.path("is_read").asBoolean()) unread++;
		final int dashboard = seen.getOrDefault("dashboard", unread);
		final int deardude = seen.getOrDefault("deardude", mSeed.path("deardude").size());
		return obj().put("dashboard", dashboard).put("deardude", deardude).put("total", dashboard + deardude);
	}

	private ObjectNode activityState(ObjectNode u, String itemId) {
		return mActivity.computeIfAbsent(u.path("id").asText() + "/" + itemId, k -> obj().put("is_read", false).put("is_actioned", false));
	}

	private List<JsonNode> activity(ObjectNode u) {
		final List<JsonNode> list = new ArrayList<JsonNode>();
		for (JsonNode a : mSeed.path("activity")) {
			final ObjectNode state = activityState(u, a.path("id").asText());
			// Notification codes start with the recipient's gender (F302 to a girl, M302 to a guy)
			if (state.path("deleted").asBoolean() || !a.path("code").asText().startsWith("male".equals(u.path("gender").asText()) ? "M" : "F")) continue;
			final ObjectNode item = ((ObjectNode) a).deepCopy().put("updated_on", u.path("date_joined").asText())
					.put("is_read", state.path("is_read").asBoolean()).put("is_actioned", state.path("is_actioned").asBoolean());
			item.set("image", placeholder());
			list.add(item);
		}
		return list;
	}

	private ObjectNode activityItem(ObjectNode u, String id) throws ApiError {
		for (JsonNode a : activity(u)) if (id.equals(a.path("id").asText())) return (ObjectNode) a;
		throw new ApiError(404, error("No such activity item"));
	}

	/** The seed story, or the guy (titled with his name), that a share names; else an empty node. */
	private JsonNode sharedObject(String id) {
		for (JsonNode s : mSeed.path("stories")) if (s.path("id").asText().equals(id)) return s;
		final ObjectNode g = mGuys.get(id);
		return g == null ? obj() : obj().put("title", g.path("first_name").asText() + " " + g.path("last_name").asText());
	}

	private ObjectNode shareItem(ObjectNode share) {
		final ObjectNode out = share.deepCopy();
		out.remove("user");
		out.remove("transport");
		if (!out.has("kind")) out.put("kind", "generic");
		return out;
	}

	// ------------------------------------------------------------------ truthbombs

	private ObjectNode truthbomb(String id) throws ApiError {
		final ObjectNode tb = mTruthbombs.get(id);
		if (tb == null) throw new ApiError(404, error("No such truthbomb"));
		return tb;
	}

	private Reply truthbombs(Call c) throws Exception {
		final ObjectNode u = user(c);
		final String q = c.param("q") == null ? null : c.param("q").toLowerCase(Locale.US);
		final List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode tb : mTruthbombs.values()) {
			if (q != null && !tb.path("text").asText().toLowerCase(Locale.US).contains(q)) continue;
			if (c.param("gender") != null && !c.param("gender").equals(tb.path("gender").asText())) continue;
			if ("1".equals(c.param("following")) && !followed(u, tb)) continue;
			if ("1".equals(c.param("nearby")) && (u.path("location").size() != 2 || tb.path("location").size() != 2
					|| distance(u.get("location"), tb.get("location")) > 50)) continue;
			found.add(tb);
		}
		if ("-popularity".equals(c.param("order"))) found.sort(Comparator.comparingInt((ObjectNode tb) -> -popularity(tb)));
		else java.util.Collections.reverse(found);
		final List<JsonNode> list = new ArrayList<JsonNode>();
		for (ObjectNode tb : found) list.add(truthbomb(tb, u));
		return Reply.ok(page(c, list));
	}

	/** True when the user wrote, liked or commented on the truthbomb. */
	private boolean followed(ObjectNode u, ObjectNode tb) {
		final String id = u.path("id").asText();
		if (id.equals(tb.path("user_id").asText()) || contains((ArrayNode) tb.get("likes"), id)) return true;
		for (ObjectNode cm : mComments.get(tb.path("id").asText())) if (id.equals(cm.path("user_id").asText())) return true;
		return false;
	}

	private int popularity(ObjectNode tb) {
		return tb.get("likes").size() + mComments.get(tb.path("id").asText()).size();
	}

	private ObjectNode truthbomb(ObjectNode tb, ObjectNode viewer) {
		int female = 0, male = 0;
		for (JsonNode id : tb.get("likes")) {
			final ObjectNode liker = mUsers.get(id.asText());
			if (liker != null && "male".equals(liker.path("gender").asText())) male++;
			else female++;
		}
		final ObjectNode out = obj().put("id", tb.path("id").asText()).put("text", tb.path("text").asText())
				.put("number_of_female_likes", female).put("number_of_male_likes", male)
				.put("number_of_comments", mComments.get(tb.path("id").asText()).size()).put("popularity", popularity(tb))
				.put("person_age", tb.path("person_age").asInt()).put("created_on", tb.path("created_on").asText())
				.put("location_name", tb.path("location_name").asText(null)).put("school", tb.path("school").asText(null))
				.put("is_creator", viewer.path("id").asText().equals(tb.path("user_id").asText())).put("gender", tb.path("gender").asText())
				.put("is_liked", contains((ArrayNode) tb.get("likes"), viewer.path("id").asText()));
		if (tb.has("theme")) {
			// the chosen background image is served with the theme, as the app shows it from there
			final ObjectNode theme = out.putObject("theme").setAll((ObjectNode) tb.get("theme"));
			final ObjectNode image = mImages.get(theme.path("image_id").asText());
			if (image != null && image.path("truthbomb_background").asBoolean()) {
				final String url = image(image, viewer.path("id").asText()).path("url").asText();
				theme.putObject("background").put("url", url).put("320x320", url + "?size=320x320");
			}
		}
		final ObjectNode author = mGuys.get(tb.path("user_id").asText());
		if ("male".equals(tb.path("gender").asText()) && author != null) out.set("profile", anonymousProfile(author));
		return out;
	}

	private ObjectNode comment(ObjectNode cm, ObjectNode tb, ObjectNode viewer) {
		return obj().put("id", cm.path("id").asText()).put("text", cm.path("text").asText()).put("username", cm.path("username").asText())
				.put("created_on", cm.path("created_on").asText()).put("is_author", cm.path("user_id").asText().equals(tb.path("user_id").asText()))
				.put("is_creator", viewer.path("id").asText().equals(cm.path("user_id").asText()));
	}

	private ObjectNode anonymousProfile(ObjectNode g) {
		final ObjectNode p = guyProfile(g, obj().put("id", "").set("favorites", arr()));
		final ObjectNode out = obj().put("age", g.path("age").asInt()).put("overall", p.path("overall").asText());
		for (String field : new String[] {"best_things", "worst_things", "turn_ons", "turn_offs"}) out.set(field, p.get(field));
		out.set("best_qualities", StubServer.JSON.valueToTree(toList(p.get("best_qualities"))));
		out.set("worst_qualities", StubServer.JSON.valueToTree(toList(p.get("worst_qualities"))));
		return out;
	}

	private static List<String> toList(JsonNode counts) {
		final List<String> names = new ArrayList<String>();
		counts.fieldNames().forEachRemaining(names::add);
		return names;
	}

	// ------------------------------------------------------------------ chat

	/** Three anonymous chat names for the seed (the same seed gives the same names), each with the signature that proves it. */
	private List<String> chatNames(String seed) {
		final Random r = new Random(seed.hashCode());
		final List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			names.add(NAME_WORDS[r.nextInt(5)] + NAME_WORDS[5 + r.nextInt(5)] + (10 + r.nextInt(90)));
		}
		return names;
	}

	private ArrayNode usernames(String seed) {
		final ArrayNode list = arr();
		for (String name : chatNames(seed)) list.add(obj().put("username", name).put("signature", hash("chat-name:" + name)));
		return list;
	}

	private String checkedUsername(ObjectNode body) throws ApiError {
		final String username = body.path("username").asText("");
		if (username.isEmpty() || !hash("chat-name:" + username).equals(body.path("signature").asText())) {
			throw new ApiError(400, fieldError("username", "Pick one of the offered usernames"));
		}
		return username;
	}

	private Reply createChat(Call c) throws Exception {
		final ObjectNode u = user(c);
		if (c.guy || !"female".equals(u.path("gender").asText())) throw new ApiError(403, error("Only girls can start a chat"));
		final ObjectNode body = c.json();
		final String kind = body.path("subject_kind").asText("");
		final String subjectId = body.path("subject_id").asText("");
		final String recipient;
		if (kind.equals("guy")) {
			recipient = guy(subjectId).path("id").asText();
		} else if (kind.equals("truthbomb")) {
			recipient = truthbomb(subjectId).path("user_id").asText();
		} else {
			throw new ApiError(400, fieldError("subject_kind", "Chat about a guy or a truthbomb"));
		}
		final String username = checkedUsername(body);
		for (ObjectNode room : mRooms.values()) {
			if (u.path("id").asText().equals(room.path("creator").asText()) && subjectId.equals(room.path("subject_id").asText())
					&& "open".equals(room.path("status").asText())) {
				return Reply.ok(chatRoom(room, u));
			}
		}
		final ObjectNode room = obj().put("id", newId("room")).put("status", "open").put("encryption_key", UUID.randomUUID().toString().replace("-", ""))
				.put("encryption_key_version", "1").put("updated_on", now()).put("subject_kind", kind).put("subject_id", subjectId)
				.put("creator", u.path("id").asText()).put("creator_username", username).put("recipient", recipient)
				.put("recipient_username", chatNames(recipient + subjectId).get(0));
		mRooms.put(room.path("id").asText(), room);
		return Reply.json(201, chatRoom(room, u));
	}

	private static boolean inRoom(ObjectNode u, ObjectNode room) {
		final String id = u.path("id").asText();
		return id.equals(room.path("creator").asText()) || id.equals(room.path("recipient").asText());
	}

	private ObjectNode room(ObjectNode u, String id) throws ApiError {
		final ObjectNode room = mRooms.get(id);
		if (room == null || !inRoom(u, room)) throw new ApiError(404, error("No such chat"));
		return room;
	}

	private ObjectNode chatRoom(ObjectNode room, ObjectNode viewer) {
		final boolean creator = viewer.path("id").asText().equals(room.path("creator").asText());
		final ObjectNode girl = mUsers.get(room.path("creator").asText());
		final ObjectNode other = mUsers.get(room.path("recipient").asText());
		final ObjectNode girlSide = obj().put("username", room.path("creator_username").asText()).put("gender", "female");
		girlSide.set("image", placeholder());
		final ObjectNode otherSide = obj().put("username", room.path("recipient_username").asText())
				.put("gender", other != null ? other.path("gender").asText() : "male");
		otherSide.set("image", mGuys.containsKey(room.path("recipient").asText()) ? guyImage(mGuys.get(room.path("recipient").asText()), viewer.path("id").asText()) : placeholder());
		final ObjectNode out = obj().put("id", room.path("id").asText()).put("status", room.path("status").asText())
				.put("encryption_key", room.path("encryption_key").asText()).put("encryption_key_version", room.path("encryption_key_version").asText())
				.put("updated_on", room.path("updated_on").asText()).put("subject_id", room.path("subject_id").asText())
				.put("subject_kind", room.path("subject_kind").asText()).put("subject_answer", (String) null);
		out.set("me", creator ? girlSide : otherSide);
		out.putArray("recipients").add(creator ? otherSide : girlSide);
		if (mGuys.containsKey(room.path("recipient").asText())) out.set("profile", anonymousProfile(mGuys.get(room.path("recipient").asText())));
		return out;
	}

	/** True when the PubNub auth key belongs to a member of the open chat room whose channel (room id, or room id + "-events") is given. */
	synchronized boolean chatAllowed(String authKey, String channel, boolean write) {
		final ObjectNode room = mRooms.get(channel.endsWith("-events") ? channel.substring(0, channel.length() - 7) : channel);
		if (room == null) return true;
		final ObjectNode u = authKey == null ? null : mUsers.get(mChatKeys.get(authKey));
		return u != null && inRoom(u, room) && (!write || "open".equals(room.path("status").asText()) || channel.endsWith("-events"));
	}

	// ------------------------------------------------------------------ paging and small helpers

	/** An integer query parameter, its default when absent; not a number gives a 400. */
	private static int number(Call c, String name, int fallback) throws ApiError {
		try {
			return c.param(name) == null ? fallback : Integer.parseInt(c.param(name));
		} catch (NumberFormatException e) {
			throw new ApiError(400, fieldError(name, "Expected a number"));
		}
	}

	/** A PaginatedContentList page of items by ?limit= and ?page= (1-based). */
	private ObjectNode page(Call c, List<? extends JsonNode> items) throws ApiError {
		final int limit = Math.max(1, number(c, "limit", 20));
		final int page = Math.max(1, number(c, "page", 1));
		final int pages = Math.max(1, (items.size() + limit - 1) / limit);
		final ObjectNode out = obj().put("per_page", limit).put("page", String.valueOf(page)).put("total", String.valueOf(items.size()))
				.put("pages", String.valueOf(pages)).put("next", page < pages ? pageUrl(c, page + 1) : null)
				.put("previous", page > 1 ? pageUrl(c, page - 1) : null);
		final ArrayNode results = out.putArray("results");
		for (JsonNode item : items.subList(Math.min(items.size(), (page - 1) * limit), Math.min(items.size(), page * limit))) results.add(item);
		return out;
	}

	private String pageUrl(Call c, int page) {
		final StringBuilder url = new StringBuilder(mServer.url()).append(c.path).append("?page=").append(page);
		if (c.rawQuery != null) for (String pair : c.rawQuery.split("&")) if (!pair.startsWith("page=") && !pair.isEmpty()) url.append('&').append(pair);
		return url.toString();
	}

	private static List<JsonNode> newestFirst(List<JsonNode> list) {
		list.sort(Comparator.comparing((JsonNode n) -> n.path("created_on").asText()).reversed());
		return list;
	}

	private static boolean contains(ArrayNode array, String value) {
		if (array == null) return false;
		for (JsonNode v : array) if (v.asText().equals(value)) return true;
		return false;
	}

	private static boolean remove(ArrayNode array, String value) {
		for (int i = 0; i < array.size(); i++) {
			if (array.get(i).asText().equals(value)) {
				array.remove(i);
				return true;
			}
		}
		return false;
	}

	/** Kilometres between two [lat, lon] nodes; far away when either is missing. */
	private static double distance(JsonNode a, JsonNode b) {
		if (a == null || b == null || a.size() != 2 || b.size() != 2) return Double.MAX_VALUE;
		final double lat1 = Math.toRadians(a.get(0).asDouble()), lat2 = Math.toRadians(b.get(0).asDouble());
		final double dLat = lat2 - lat1, dLon = Math.toRadians(b.get(1).asDouble() - a.get(1).asDouble());
		final double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	private static int age(ObjectNode u) {
		final String dob = u.path("dob").asText("");
		if (!dob.matches("\\d{4}-\\d{2}-\\d{2}.*")) return u.path("age").asInt(0);
		final java.time.LocalDate born = java.time.LocalDate.parse(dob.substring(0, 10));
		return java.time.Period.between(born, java.time.LocalDate.now()).getYears();
	}

	private String newId(String prefix) {
		return prefix + mIds.incrementAndGet();
	}

	/** The mobile hash the app computes (HashingUtils.getMobileHash): hex SHA-256 of "mobile:" and the E.164 number. */
	static String mobileHash(String mobile) {
		try {
			final byte[] digest = MessageDigest.getInstance("SHA-256").digest(("mobile:" + mobile).getBytes(StandardCharsets.UTF_8));
			final StringBuilder hex = new StringBuilder();
			for (byte b : digest) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hash(String value) {
		try {
			final byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
			final StringBuilder hex = new StringBuilder();
			for (int i = 0; i < 16; i++) hex.append(String.format("%02x", digest[i]));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String iso(Date date) {
		final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	private static String now() {
		return iso(new Date());
	}

	private static String today() {
		return now().substring(0, 10) + "T00:00:00Z";
	}

	// ------------------------------------------------------------------ accessors for tests

	/** The last verification code generated for the mobile number, or null. */
	public synchronized String verificationCode(String mobile) {
		return mCodes.get(mobile);
	}

	/** Sets a top-level field of the client config that the API serves (e.g. the "ks" flag). */
	public synchronized void setClientConfig(String field, boolean value) {
		((ObjectNode) mSeed.get("client_config")).put(field, value);
	}

	/** A stored user account (id, gender, api_key, mobile, favorites, ...) by id, or null. */
	public synchronized ObjectNode user(String id) {
		final ObjectNode u = mUsers.get(id);
		return u == null ? null : u.deepCopy();
	}

	/** The id of the user the api key belongs to, or null. */
	public synchronized String userIdForKey(String apiKey) {
		return mKeys.get(apiKey);
	}

	/** A guy's profile as a girl with no favorites sees it (scores, counts, qualities), or null. */
	public synchronized ObjectNode guy(String id, String viewerId) {
		final ObjectNode g = mGuys.get(id);
		if (g == null) return null;
		return guyProfile(g, mUsers.containsKey(viewerId) ? mUsers.get(viewerId) : obj().put("id", "").set("favorites", arr()));
	}

	/** The stored reviews of a guy (with user_id, scores, qualities). */
	public synchronized List<ObjectNode> reviews(String guyId) {
		final List<ObjectNode> list = new ArrayList<ObjectNode>();
		for (ObjectNode r : reviewsOf(guyId)) list.add(r.deepCopy());
		return list;
	}

	/** The bytes of an uploaded image, or null. */
	public synchronized byte[] uploadedFile(String imageId) {
		return mFiles.get(imageId);
	}

	/** The stored chat rooms (creator, recipient, status, encryption_key ...). */
	public synchronized List<ObjectNode> chatRooms() {
		final List<ObjectNode> list = new ArrayList<ObjectNode>();
		for (ObjectNode r : mRooms.values()) list.add(r.deepCopy());
		return list;
	}

	/** Reports (flags) received, each with object_id, kind and user. */
	public synchronized List<ObjectNode> flags() {
		final List<ObjectNode> list = new ArrayList<ObjectNode>();
		for (ObjectNode f : mFlags) list.add(f.deepCopy());
		return list;
	}

	/** Adds a story (id, kind, title, question ...) after the others, served as they are. */
	public synchronized void addStory(ObjectNode story) {
		((ArrayNode) mSeed.get("stories")).add(story.deepCopy());
	}

	/** Takes the story of the id out of those served. */
	public synchronized void removeStory(String id) {
		final ArrayNode stories = (ArrayNode) mSeed.get("stories");
		for (int i = stories.size() - 1; i >= 0; i--) if (id.equals(stories.get(i).path("id").asText())) stories.remove(i);
	}

	/** Adds an active guy account (user and guy profile) with the id and api key. */
	public synchronized void addGuyAccount(String id, String apiKey) {
		final ObjectNode user = obj().put("id", id).put("gender", "male").put("api_key", apiKey).put("first_name", "Dan")
				.put("last_name", "Gray").put("dob", "1992-06-01").put("is_active", true).put("date_joined", now());
		user.putArray("favorites");
		mUsers.put(id, user);
		mKeys.put(apiKey, id);
		final ObjectNode guy = obj().put("id", id).put("first_name", "Dan").put("last_name", "Gray").put("age", "24")
				.put("mobile", "+1555555" + (mIds.incrementAndGet() % 10000)).put("relationship_status", "Single, and happy")
				.put("views", 0).put("profile_views", 0).put("searches", 0);
		guy.put("mh", mobileHash(guy.path("mobile").asText()));
		for (String list : new String[] {"best_things", "worst_things", "turn_ons", "turn_offs"}) guy.putArray(list);
		mGuys.put(id, guy);
	}

	/** Adds a girl's review of a guy with the same score in every category. */
	public synchronized void addReview(String guyId, String girlId, double score, String bestQuality, String worstQuality) {
		final ObjectNode r = obj().put("id", newId("r")).put("guy_id", guyId).put("user_id", girlId).put("relationship", "ex").put("created_on", now());
		r.putArray("best_qualities").add(bestQuality);
		r.putArray("worst_qualities").add(worstQuality);
		final ObjectNode scores = r.putObject("scores");
		for (String category : CATEGORIES) scores.put(category, score);
		r.putObject("opinions");
		mReviews.add(r);
	}

	/** The purchase (product_id, expires_on) the user's receipt unlocked, or null. */
	public synchronized ObjectNode purchase(String userId) {
		final ObjectNode p = mPurchases.get(userId);
		return p == null ? null : p.deepCopy();
	}

	/** A guy as stored (relationship_status, turn_ons, location, ...), or null. */
	public synchronized ObjectNode storedGuy(String id) {
		final ObjectNode g = mGuys.get(id);
		return g == null ? null : g.deepCopy();
	}

	/** The ids of the user's own pictures (not those he posted of a guy), oldest first. */
	public synchronized List<String> ownImages(String userId) {
		final List<String> ids = new ArrayList<String>();
		for (ObjectNode i : mImages.values()) if (userId.equals(i.path("owner").asText()) && !i.has("guy_id")) ids.add(i.path("id").asText());
		return ids;
	}

	/** Sets the minimum Android version of the client config (its forced-upgrade check). */
	public synchronized void setMinimumAndroidVersion(String version) {
		((ObjectNode) mSeed.path("client_config").path("minimum_versions").path("android")).put("version", version);
	}

	/** Flags the user's account as one to be joined to a verified phone number (must_reconcile) or clears it. */
	public synchronized void setMustReconcile(String userId, boolean value) {
		mUsers.get(userId).put("must_reconcile", value);
	}

	/** Shows or hides a feature of the client config by its "show" flag ("truthbombs", "sexed"). */
	public synchronized void setFeatureShown(String feature, boolean show) {
		((ObjectNode) mSeed.path("client_config").path(feature)).put("show", show);
	}
}
