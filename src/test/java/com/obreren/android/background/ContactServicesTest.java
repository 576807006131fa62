package com.obreren.android.background;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.services.AddContactToLuluService;
import com.obreren.android.services.PostHashtagsToGuyProfileService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hashtags posted to a guy's profile, and contacts added or invited, through the
 * app's intent services.
 */
public class ContactServicesTest extends StandInTest {

	@Before
	public void signIn() throws Exception {
		StandInTest.signInAs(BaseUserProfile.Gender.FEMALE);
	}

	/** Runs the service the app started, as the system would. */
	private static void runStartedService(Class<? extends IntentService> service, Intent intent) {
		// create followed by startCommand mirrors the system's order; the arguments are flags 0
		// and start id 1.
		Robolectric.buildIntentService(service, intent).create().startCommand(0, 1);
	}

	private static Intent startedService() {
		// This takes the oldest started-service intent off the queue, or null when none was
		// started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void hashtagsArePostedThenTheProfileIsRefreshed() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// As GuyHashtagPickerFragment sends them.
		final Intent intent = new Intent(app, PostHashtagsToGuyProfileService.class);
		intent.putExtra("EXTRA_GUY_ID", "g4");
		intent.putStringArrayListExtra("EXTRA_BEST_QUALITIES", new ArrayList<String>(Arrays.asList("sweet", "funny")));
		intent.putStringArrayListExtra("EXTRA_WORST_QUALITIES", new ArrayList<String>(Arrays.asList("flaky")));
		// The service is started through the app, so the intent passes through the same
		// started-service queue that the app's callers use.
		app.startService(intent);
		runStartedService(PostHashtagsToGuyProfileService.class, startedService());

		final GuysProxy guys = (GuysProxy) LuluApplication.get().getContent(ContentManager.Content.GUYS);
		// Both conditions are needed: the log shows the refetch was sent, and the cache check
		// shows its result was stored.
		waitFor("the refreshed profile", () -> sServer.requestLog().contains("GET /api/4.2/guy/g4/")
				&& guys.getGuy(ContentProxy.ActionType.CACHE_ONLY, "g4") != null);
		final GuyProfile g4 = guys.getGuy(ContentProxy.ActionType.CACHE_ONLY, "g4");
		// The refreshed profile counts each posted quality once: sweet and flaky each at 1.
		assertEquals(Integer.valueOf(1), g4.getBestQualities().get("sweet"));
		assertEquals(Integer.valueOf(1), g4.getWorstQualities().get("flaky"));
		// The hashtag post must come before the refetch in the log, or the refreshed profile could
		// predate the hashtags.
		assertTrue(sServer.requestLog().indexOf("POST /api/4.2/guy/g4/hashtag/")
				< sServer.requestLog().indexOf("GET /api/4.2/guy/g4/"));
	}

	@Test
	public void addedContactComesBackAsGuyAndIsSaved() throws Exception {
		final AtomicReference<Bundle> result = new AtomicReference<Bundle>();
		// A one-element array lets the anonymous receiver store the result code.
		final int[] code = {0};
		// A ResultReceiver with a null handler runs onReceiveResult on whichever thread sends the
		// result, so the test polls for it.
		AddContactToLuluService.startAdd("contact-7", "Finn", "Moss", "+15555550777", null, null, true,
				new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle data) {
						code[0] = resultCode;
						result.set(data);
					}
				});
		runStartedService(AddContactToLuluService.class, startedService());
		waitFor("the result", () -> result.get() != null);

		assertEquals(Activity.RESULT_OK, code[0]);
		final GuyProfile added = (GuyProfile) result.get().getSerializable(AddContactToLuluService.EXTRA_GUY_PROFILE);
		assertEquals("Finn Moss", added.getFullName());
		assertTrue(added.isFavorite());
		// Adding with the favorite flag also posts a favorite. It is awaited separately because it
		// can come after the result.
		waitFor("the favorite", () -> sServer.requestLog().contains("POST /api/4.2/me/favorite/"));
		assertTrue(LuluPreferences.get().getStringSet("SELECTED_CONTACTS_IDS", null).contains("contact-7"));
	}

	@Test
	public void inviteSavesTheContactAndMapsBadDataAndConflict() throws Exception {
		// The first invite with this number succeeds, with no error message, and the contact id is
		// saved.
		assertEquals(null, invite("contact-8", "+15555550888"));
		assertTrue(LuluPreferences.get().getStringSet("SELECTED_CONTACTS_IDS", null).contains("contact-8"));

		// The same number again gets the conflict message, and a two-digit number gets the
		// bad-data message; the conflicting contact is not saved.
		assertEquals("This guy is already on the app", invite("contact-9", "+15555550888"));
		assertEquals("Invalid contact data", invite("contact-10", "12"));
		assertFalse(LuluPreferences.get().getStringSet("SELECTED_CONTACTS_IDS", null).contains("contact-9"));
	}

	/**
	 * Invites through the app's entry point, with a result receiver added to the intent.
	 *
	 * @return the error message, or null on success
	 */
	private static String invite(String contactId, String mobile) throws Exception {
		AddContactToLuluService.startInvite(contactId, "Gus", "Lane", mobile);
		final Intent intent = startedService();
		final AtomicReference<Bundle> result = new AtomicReference<Bundle>();
		// The receiver has to be in the intent before the service is built from it, since the
		// service reads it from the intent's extras.
		intent.putExtra("com.obreren.android.services.extra.RECEIVER", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle data) {
				// A null bundle becomes Bundle.EMPTY so the poll can tell a result arrived;
				// getString then gives null, which means success.
				result.set(data != null ? data : Bundle.EMPTY);
			}
		});
		runStartedService(AddContactToLuluService.class, intent);
		waitFor("the invite result", () -> result.get() != null);
		return result.get().getString(AddContactToLuluService.EXTRA_ERROR_MESSAGE);
	}
}
