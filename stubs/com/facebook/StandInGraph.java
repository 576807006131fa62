/*
 * Part of the stand-in for the Facebook SDK 3.x (no SDK class): answers the Graph requests of
 * the stand-in Request from a small fixed set of data, by what each request asks. It knows the
 * FQL tables album, photo_src, page and user (GET /fql?q=...) and the graph paths me,
 * me/albums, {album-id}/photos and search?type=page&q=... Every request and its answer is
 * logged with tag "FacebookStandIn". Nothing reaches the network: picture URLs point at
 * graph.facebook.com paths that the local stand-in server serves.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StandInGraph {

	private static final String TAG = "FacebookStandIn";

	private static final String PICTURE_URL = "https://graph.facebook.com/%1$s/picture?width=%2$d&height=%2$d";

	// ---------------------------------------------------------------------------
	// Data: the signed-in user, the user's albums and photos, and college pages
	// ---------------------------------------------------------------------------

	/** uid, username, first_name, last_name, sex */
	private static final String[] USER = { "100001234567890", "sam.standin", "Sam", "Standin", "female" };

	/** object_id, name, type, then the ids of its photos (the first one is the cover); most recently modified first */
	private static final String[][] ALBUMS = {
		{ "1000000000001", "Profile Pictures", "profile", "2000000000011", "2000000000012" },
		{ "1000000000002", "Summer", "normal", "2000000000021", "2000000000022", "2000000000023" },
		{ "1000000000003", "Mobile Uploads", "mobile", "2000000000031", "2000000000032" },
	};

	/** page_id, name, type */
	private static final String[][] COLLEGES = {
		{ "3000000000001", "Stanford University", "UNIVERSITY" },
		{ "3000000000002", "University of Toronto", "UNIVERSITY" },
		{ "3000000000003", "Boston College", "EDUCATION" },
		{ "3000000000004", "Universidade de Sao Paulo", "UNIVERSITY" },
		{ "3000000000005", "Lincoln High School", "School" },
		{ "3000000000006", "New York University", "UNIVERSITY" },
	};

	/** Photo size used when a query names none */
	private static final int DEFAULT_PHOTO_SIZE = 960;

	private static final Pattern FQL_SELECT = Pattern.compile(
			"^\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern FQL_LIMIT = Pattern.compile("LIMIT\\s+(\\d+)\\s*,\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern FQL_TYPE_IS = Pattern.compile("\\btype\\s*=\\s*'(\\w+)'");
	private static final Pattern FQL_TYPE_IS_NOT = Pattern.compile("\\btype\\s*!=\\s*'(\\w+)'");
	private static final Pattern FQL_ALBUM_ID = Pattern.compile("album_object_id\\s*=\\s*'([^']*)'");
	private static final Pattern FQL_SIZE = Pattern.compile("\\bsize\\s*=\\s*'(\\d+)X\\d+'", Pattern.CASE_INSENSITIVE);
	private static final Pattern FQL_PAGE_ID = Pattern.compile("page_id\\s*=\\s*'([^']*)'");
	private static final Pattern FQL_CONTAINS = Pattern.compile("CONTAINS\\('((?:[^'\\\\]|\\\\.)*)'\\)");
	private static final Pattern PATH_PHOTOS = Pattern.compile("^(\\w+)/photos$");

	private StandInGraph() {
	}

	/**
	 * @return the answer to the request, or the OAuth error (code 190) when the session is not
	 *         opened, as Facebook answers a request without a valid token
	 */
	static Response answer(Session session, HttpMethod method, String graphPath, Bundle parameters) {
		final String path = graphPath == null ? "" : graphPath.replaceFirst("^/", "");
		Response response;
		if (session == null || !session.isOpened()) {
			response = error(190, FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION,
					"An active access token must be used to query information about the current user.");
		} else {
			try {
				response = answer(path, parameters);
			} catch (JSONException e) {
				response = error(1, FacebookRequestError.Category.OTHER, e.getMessage());
			}
		}
		Log.d(TAG, method + " /" + path + " " + describe(parameters) + " -> " + response);
		return response;
	}

	private static Response answer(String path, Bundle parameters) throws JSONException {
		if (path.equals("fql")) {
			final String query = parameters.getString("q");
			final JSONArray data = query != null ? queryFQL(query) : null;
			return data != null ? success(new JSONObject().put("data", data))
					: error(601, FacebookRequestError.Category.OTHER, "Parser error: unexpected query " + query);
		} else if (path.equals("me")) {
			return success(new JSONObject().put("id", USER[0]).put("username", USER[1])
					.put("first_name", USER[2]).put("last_name", USER[3])
					.put("name", USER[2] + " " + USER[3]).put("gender", USER[4]));
		} else if (path.equals("me/albums")) {
			final JSONArray data = new JSONArray();
			for (String[] album : ALBUMS) {
				data.put(new JSONObject().put("id", album[0]).put("name", album[1]).put("type", album[2])
						.put("cover_photo", album[3]).put("count", album.length - 3));
			}
			return success(new JSONObject().put("data", data));
		} else if (path.equals("search") && "page".equals(parameters.getString("type"))) {
			final JSONArray data = new JSONArray();
			for (String[] college : searchColleges(parameters.getString("q"))) {
				data.put(new JSONObject().put("id", college[0]).put("name", college[1]).put("category", college[2]));
			}
			return success(new JSONObject().put("data", data));
		}
		final Matcher photos = PATH_PHOTOS.matcher(path);
		final String[] album = photos.matches() ? findAlbum(photos.group(1)) : null;
		if (album != null) {
			final JSONArray data = new JSONArray();
			for (int i = 3; i < album.length; i++) {
				data.put(new JSONObject().put("id", album[i])
						.put("source", String.format(Locale.US, PICTURE_URL, album[i], DEFAULT_PHOTO_SIZE))
						.put("width", DEFAULT_PHOTO_SIZE).put("height", DEFAULT_PHOTO_SIZE));
			}
			return success(new JSONObject().put("data", data));
		}
		return error(2500, FacebookRequestError.Category.OTHER, "Unknown path components: /" + path);
	}

	/**
	 * @return the rows of the FQL query, with the selected columns only, or null if the table
	 *         is unknown
	 */
	private static JSONArray queryFQL(String query) throws JSONException {
		final Matcher select = FQL_SELECT.matcher(query);
		if (!select.find()) {
			return null;
		}
		final String table = select.group(2).toLowerCase(Locale.US);
		final List<JSONObject> rows = new ArrayList<JSONObject>();
		if (table.equals("album")) {
			// All the albums are the user's and hold photos
			final Matcher typeIs = FQL_TYPE_IS.matcher(query);
			final Matcher typeIsNot = FQL_TYPE_IS_NOT.matcher(query);
			final String onlyType = typeIs.find() ? typeIs.group(1) : null;
			final String notType = typeIsNot.find() ? typeIsNot.group(1) : null;
			for (String[] album : ALBUMS) {
				if ((onlyType == null || onlyType.equals(album[2])) && (notType == null || !notType.equals(album[2]))) {
					rows.add(new JSONObject().put("object_id", album[0]).put("aid", album[0])
							.put("name", album[1]).put("type", album[2]).put("cover_object_id", album[3])
							.put("owner", USER[0]).put("photo_count", album.length - 3));
				}
			}
		} else if (table.equals("photo_src")) {
			// Photos of the album named by id, or of the profile album
			final Matcher albumId = FQL_ALBUM_ID.matcher(query);
			final String[] album = albumId.find() ? findAlbum(albumId.group(1))
					: (query.contains("'profile'") ? ALBUMS[0] : null);
			final Matcher size = FQL_SIZE.matcher(query);
			final int pixels = size.find() ? Integer.parseInt(size.group(1)) : DEFAULT_PHOTO_SIZE;
			for (int i = 3; album != null && i < album.length; i++) {
				rows.add(new JSONObject().put("photo_id", album[i])
						.put("src", String.format(Locale.US, PICTURE_URL, album[i], pixels))
						.put("width", pixels).put("height", pixels).put("size", pixels + "X" + pixels));
			}
		} else if (table.equals("page")) {
			final Matcher pageId = FQL_PAGE_ID.matcher(query);
			final Matcher contains = FQL_CONTAINS.matcher(query);
			final List<String[]> colleges = pageId.find() ? findCollege(pageId.group(1))
					: searchColleges(contains.find() ? contains.group(1).replace("\\'", "'").replace("\\\\", "\\") : "");
			for (String[] college : colleges) {
				rows.add(new JSONObject().put("page_id", college[0]).put("name", college[1]).put("type", college[2]));
			}
		} else if (table.equals("user")) {
			rows.add(new JSONObject().put("uid", USER[0]).put("username", USER[1]).put("first_name", USER[2])
					.put("last_name", USER[3]).put("name", USER[2] + " " + USER[3]).put("sex", USER[4]));
		} else {
			return null;
		}
		// LIMIT offset, count
		final Matcher limit = FQL_LIMIT.matcher(query);
		int from = 0;
		int to = rows.size();
		if (limit.find()) {
			from = Math.min(Integer.parseInt(limit.group(1)), rows.size());
			to = Math.min(from + Integer.parseInt(limit.group(2)), rows.size());
		}
		final String[] columns = select.group(1).split("\\s*,\\s*");
		final JSONArray data = new JSONArray();
		for (JSONObject row : rows.subList(from, to)) {
			final JSONObject selected = new JSONObject();
			for (String column : columns) {
				selected.putOpt(column.trim(), row.opt(column.trim()));
			}
			data.put(selected);
		}
		return data;
	}

	private static String[] findAlbum(String albumId) {
		for (String[] album : ALBUMS) {
			if (album[0].equals(albumId)) {
				return album;
			}
		}
		return null;
	}

	private static List<String[]> findCollege(String pageId) {
		final List<String[]> found = new ArrayList<String[]>();
		for (String[] college : COLLEGES) {
			if (college[0].equals(pageId)) {
				found.add(college);
			}
		}
		return found;
	}

	/** Colleges whose name contains the text, ignoring case */
	private static List<String[]> searchColleges(String text) {
		final String needle = text == null ? "" : text.trim().toLowerCase(Locale.US);
		final List<String[]> found = new ArrayList<String[]>();
		for (String[] college : COLLEGES) {
			if (college[1].toLowerCase(Locale.US).contains(needle)) {
				found.add(college);
			}
		}
		return found;
	}

	private static Response success(JSONObject body) {
		return new Response(body, null);
	}

	private static Response error(int code, FacebookRequestError.Category category, String message) {
		return new Response(null, new FacebookRequestError(code, category, message));
	}

	private static String describe(Bundle parameters) {
		final StringBuilder text = new StringBuilder();
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(parameters.get(key));
			}
		}
		return text.toString();
	}
}
