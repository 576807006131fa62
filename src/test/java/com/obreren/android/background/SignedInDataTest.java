package com.obreren.android.background;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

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
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 54 and 55: what the app loads once a user is signed in: the chat auth token, handed to the
 * PubNub client, and the hashed address book, posted in batches of 1000.
 */
public class SignedInDataTest extends StandInTest {

	private static final int CONTACTS = 1001;

	/** The address book: CONTACTS people with valid US numbers, no e-mails. */
	public static class AddressBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			final MatrixCursor c = new MatrixCursor(projection);
			if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
				for (int i = 0; i < CONTACTS; i++) {
					final Object[] row = new Object[projection.length];
					for (int col = 0; col < projection.length; col++) {
						switch (projection[col]) {
						case Phone.CONTACT_ID: row[col] = String.valueOf(i + 1); break;
						case Phone.DISPLAY_NAME: row[col] = "Person " + i; break;
						case Phone.NUMBER: row[col] = String.format("+1650253%04d", i); break;
						default: row[col] = null;
						}
					}
					c.addRow(row);
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void signInFetchesChatTokenAndUploadsHashedContactsInBatches() throws Exception {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		// The app reads the address book at start; read it again now that it is filled.
		LuluApplication.get().getContactsManager().initialize();
		waitFor("the address book", () -> LuluApplication.get().getContactsManager()
				.getContacts(AbstractContactsManager.ContactsFilter.PHONE).size() == CONTACTS);

		BackgroundSupport.signInAfterConfig(BaseUserProfile.Gender.FEMALE);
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
