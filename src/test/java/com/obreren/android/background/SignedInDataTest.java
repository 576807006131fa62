package com.obreren.android.background;

import android.provider.ContactsContract;

import com.obreren.android.PhoneContacts;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.authentication.LoggedInUserDataLoader;
import com.obreren.android.client.users.AbstractContactsManager;
import com.obreren.android.ui.activities.access.ObrerenSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * What the app loads once a user is signed in: the chat auth token, handed to the
 * PubNub client, and the hashed address book (CONTACTS people with valid US numbers), posted in
 * batches of 1000.
 */
public class SignedInDataTest extends StandInTest {

	private static final int CONTACTS = 1001;


	@Test
	public void signInFetchesChatTokenAndUploadsHashedContactsInBatches() throws Exception {
		final String[][] people = new String[CONTACTS][];
		for (int i = 0; i < CONTACTS; i++) {
			people[i] = new String[] {String.valueOf(i + 1), "Person " + i, String.format("+1650253%04d", i)};
		}
		PhoneContacts.install(people);
		waitFor("the address book", () -> LuluApplication.get().getContactsManager()
				.getContacts(AbstractContactsManager.ContactsFilter.PHONE).size() == CONTACTS);

		StandInTest.signInAs(BaseUserProfile.Gender.FEMALE);
		final ObrerenSplashActivity screen = Robolectric.buildActivity(ObrerenSplashActivity.class).create().get();
		// As the phone verification screen does once the API key is saved.
		new LoggedInUserDataLoader(screen, AuthenticationManager.get().getSavedApiKey(), null).start();

		waitFor("the chat token", () -> LuluPreferences.get().getString("PUBNUB_AUTH_TOKEN", null) != null);
		final String token = sServer.api().user("u1").path("chat_key").asText();
		assertEquals(token, LuluPreferences.get().getString("PUBNUB_AUTH_TOKEN", null));
		assertEquals(token, LuluApplication.get().getPubnubInstance().getAuthKey());

		waitFor("two batches", () -> Collections.frequency(sServer.requestLog(), "POST /api/4.2/contact/") == 2);
		waitFor("every hash stored", () -> sServer.api().user("u1").path("contacts").size() == CONTACTS);
	}
}
