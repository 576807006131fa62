package com.obreren.android.rules;

import com.android.volley.Request;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.CardSorting;
import com.obreren.android.api.rest.LuluVolleyError;
import com.obreren.android.api.rest.params.FriendsListParams;
import com.obreren.android.api.rest.params.GuysListParams;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.FavoriteGuyRequest;
import com.obreren.android.requests.UnfavoriteGuyRequest;
import com.obreren.android.screens.UnlinkedScreensTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * JacksonRequest's handling of bodies, empty bodies and API errors through the app's own requests
 * against the stand-in API (DudeMeTest covers the purchase flow ending
 * unpaid), and the list parameters' query strings.
 */
public class RequestRulesTest extends StandInTest {

	/** Sends the request through the app's queue; returns {response or null, error or null}. */
	private static Object[] send(Request<?> request, Object[] result) throws Exception {
		LuluRequestQueue.getQueue().add(request);
		// A listener that stores a null response fills neither slot, so such callers store a
		// marker instead.
		waitFor("the request to end", () -> result[0] != null || result[1] != null);
		return result;
	}

	@Test
	public void apiErrorsComeAsLuluErrorsWithTheApisMessage() throws Exception {
		StandInTest.signInAs(BaseUserProfile.Gender.FEMALE);
		final Object[] first = new Object[2];
		send(new FavoriteGuyRequest("g3", r -> first[0] = r, e -> first[1] = e), first);
		// A first favorite succeeds and returns the guy's profile.
		assertEquals("g3", ((GuyProfile) first[0]).getId());

		final Object[] again = new Object[2];
		// Favoriting the same guy a second time fails, and LuluVolleyError carries both the status
		// and the API's message.
		send(new FavoriteGuyRequest("g3", r -> again[0] = r, e -> again[1] = e), again);
		final LuluVolleyError error = (LuluVolleyError) again[1];
		assertEquals(400, error.networkResponse.statusCode);
		assertEquals("This guy is already a favorite", error.getLuluErrorMessage());

		final Object[] missing = new Object[2];
		// The response listener stores "called" rather than the response, so any call would end
		// the wait. g4 was never favorited here, so the API answers 404.
		send(new UnfavoriteGuyRequest("g4", r -> missing[0] = "called", e -> missing[1] = e), missing);
		assertEquals(404, ((LuluVolleyError) missing[1]).networkResponse.statusCode);
		assertEquals("This guy is not a favorite", ((LuluVolleyError) missing[1]).getLuluErrorMessage());
	}

	@Test
	public void anEmptyBodyIsANullResponse() throws Exception {
		StandInTest.signInAs(BaseUserProfile.Gender.FEMALE);
		final Object[] added = new Object[2];
		send(new FavoriteGuyRequest("g2", r -> added[0] = r, e -> added[1] = e), added);
		final Object[] removed = new Object[2];
		// The slot starts non-null, so the null check below proves the listener ran with a null
		// body rather than never ran.
		final Object[] body = {"unset"};
		send(new UnfavoriteGuyRequest("g2", r -> {
			body[0] = r;
			// Marks the request as done, since the null response alone could not end the wait.
			removed[0] = "called";
		}, e -> removed[1] = e), removed);
		assertNull(removed[1]);
		assertNull(body[0]);
		// The server's favorites list confirms the removal actually happened.
		assertFalse(sServer.api().user("u1").get("favorites").toString().contains("g2"));
	}

	@Test
	public void aCollegeOrFriendsQueryWithASpaceOrAmpersandStaysOneParameter() {
		// "&" becomes %26 and a space becomes "+", so "Texas A&M" stays one value and does not
		// start a new parameter. The friends string expects the order limit, page, q.
		assertTrue(new GuysListParams(1, 20, CardSorting.COLLEGE, "Texas A&M").toQueryString().endsWith("college=Texas+A%26M"));
		assertEquals("limit=20&page=1&q=Sam+%26+Al", new FriendsListParams(20, 1, "Sam & Al", null, null).toQueryString());
	}
}
