/*
 * Drives the Facebook sign-in from the login screen and checks both the app's routing and the test
 * server's records. Each test begins from setUp's fresh first start with no Facebook session. It
 * taps the login button through signInWithFacebook and reads the next started intent. It then
 * compares the API key saved on the device with the user the server maps that key to. The third
 * test revokes the key on the server with a direct HTTP call and checks that a queued Volley
 * request still gets its answer under a new key for the same user.
 */
package com.obreren.android.access;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.chat.ChatAuthenticationToken;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.ui.activities.access.PhoneInputActivity;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.chat.GetChatAuthenticationToken;
import com.obreren.android.ui.activities.access.WalkThroughActivity;
import com.obreren.android.ui.activities.wikidate.WikidateDashboardActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.obreren.android.access.AppStart.bindAuthenticationService;
import static com.obreren.android.access.AppStart.call;
import static com.obreren.android.access.AppStart.firstStart;
import static com.obreren.android.access.AppStart.keepFacebookSession;
import static com.obreren.android.access.AppStart.loginScreen;
import static com.obreren.android.access.AppStart.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Facebook sign-in of a new girl, her walkthrough and the girls' preload, an account
 * that must reconcile, and the re-keying of a Volley request answered 401.
 */
public class FacebookLoginTest extends StandInTest {

	/**
	 * The system binds LoginManager to the app's AuthenticationService; each test starts with a
	 * Facebook account that the API has not seen yet.
	 */
	@Before
	public void setUp() throws Exception {
		// Registered before the first start, so that a later bind by LoginManager reaches this
		// service instance.
		bindAuthenticationService();
		// Drops any key left in memory and lands on the intro; the returned intro is not needed
		// here.
		firstStart();
		// Without a Facebook session each test signs in as an account the server has not seen,
		// unless the test keeps one itself, as the reconcile test does.
		AuthenticationManager.get().getFacebookManager().logout();
	}

	@Test
	public void newUserSignsInThroughWalkthroughToMain() throws Exception {
		final Intent walkthrough = signInWithFacebook();
		assertEquals(WalkThroughActivity.class.getName(), target(walkthrough));
		// The new Facebook user is routed as a girl, and the walkthrough receives that gender as a
		// serializable extra.
		assertEquals(BaseUserProfile.Gender.FEMALE, walkthrough.getSerializableExtra(WalkThroughActivity.GENDER));
		// Looks up, on the server side, the user that the key saved on the device belongs to.
		final ObjectNode user = sServer.api().user(sServer.api().userIdForKey(
				AuthenticationManager.get().getSavedApiKeyValue()));
		// Only the prefix of the stored Facebook token is fixed, so only the prefix is compared.
		assertTrue(user.path("fb_token").asText().startsWith("standin-fb-token-"));
		// the girls' preload: the guys list and the stats for tracking
		waitFor("the girls' preload", () -> sServer.requestLog().containsAll(
				Arrays.asList("GET /api/4.2/guy/", "GET /api/4/me/stats/")));

		// The walkthrough is built from the very intent the login produced, so it gets the gender
		// extra.
		final FragmentActivity walk = (FragmentActivity) Robolectric.buildActivity(WalkThroughActivity.class, walkthrough).setup().get();
		((ViewPager) walk.findViewById(R.id.intro_viewpager)).setCurrentItem(1);
		// Pages that have not been created have no view and are skipped; the button is found only
		// on a page whose view holds it.
		for (Fragment page : walk.getSupportFragmentManager().getFragments()) {
			if (page.getView() != null && page.getView().findViewById(R.id.walkthroughButton) != null) {
				page.getView().findViewById(R.id.walkthroughButton).performClick();
			}
		}
		// The button must open the girls' dashboard with the first_time flag set and close the
		// walkthrough.
		final Intent main = nextIntent();
		assertEquals(WikidateDashboardActivity.class.getName(), target(main));
		assertTrue(main.getBooleanExtra("com.obreren.android.wikidate.first_time", false));
		assertTrue(walk.isFinishing());
	}

	@Test
	public void accountThatMustReconcileGoesToPhoneInput() throws Exception {
		// the seed girl's account is to be joined to a verified number; this device kept her Facebook session
		sServer.api().setMustReconcile("u1", true);
		// The reconcile flag is reset in finally so a failed assertion cannot leave it set on the
		// server for later tests.
		try {
			// Keeping this session makes the Facebook login use the seed girl's token instead of a
			// new account.
			keepFacebookSession("fb-token-girl-1");
			assertEquals(PhoneInputActivity.class.getName(), target(signInWithFacebook()));
			// The saved key already belongs to u1, even though the next screen asks for a phone
			// number.
			assertEquals("u1", sServer.api().userIdForKey(AuthenticationManager.get().getSavedApiKeyValue()));
		} finally {
			sServer.api().setMustReconcile("u1", false);
		}
	}

	@Test
	public void volleyRequestAnswered401IsRetriedOnceWithNewKey() throws Exception {
		signInWithFacebook();
		final ApiKey old = AuthenticationManager.get().getSavedApiKey();
		// Remembers the server's user id for the old key, to check later that the new key maps to
		// the same user.
		final String id = sServer.api().userIdForKey(old.getKey());
		// the key is revoked on the server
		assertEquals(204, call("DELETE", sServer.url() + "/api/4.2/me/token/", old.getKey()));

		// A one-element array lets the anonymous listener hand the response back to the test.
		final ChatAuthenticationToken[] token = new ChatAuthenticationToken[1];
		// The error listener is null; only the success path is awaited.
		LuluRequestQueue.getQueue().add(new GetChatAuthenticationToken(BaseUserProfile.Gender.FEMALE,
				ChatAuthenticationToken.class, new Response.Listener<ChatAuthenticationToken>() {
					@Override
					public void onResponse(ChatAuthenticationToken response) {
						token[0] = response;
					}
				}, null));
		// The first attempt carries the revoked key; the test waits until the retried request has
		// answered.
		waitFor("the chat token", () -> token[0] != null);

		final String key = AuthenticationManager.get().getSavedApiKeyValue();
		// A fresh key was saved, it belongs to the same user, and the token the listener received
		// matches the chat key the server holds for that user.
		assertNotEquals(old.getKey(), key);
		assertEquals(id, sServer.api().userIdForKey(key));
		assertEquals(sServer.api().user(id).path("chat_key").asText(), token[0].getAuthKey());
	}

	/** Taps the Facebook button of the login screen; returns the screen it leads to. */
	private static Intent signInWithFacebook() throws Exception {
		// Each call builds a new login screen from the app's login intent.
		loginScreen().findViewById(R.id.loginButton).performClick();
		return nextIntent();
	}
}
