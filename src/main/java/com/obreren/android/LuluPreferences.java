package com.obreren.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app-wide private preferences file. It is wiped on logout, unlike the
 * preference files of {@link IntroPreferenceManager} and {@link RegistrationPreferencesManager}.
 */
public final class LuluPreferences {

	private static final String PREFS_NAME = "LuluPreferences";
	private static final String SELECTED_CONTACTS_IDS = "SELECTED_CONTACTS_IDS";

	private LuluPreferences() {
	}

	public static SharedPreferences get() {
		return LuluApplication.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void clear() {
		get().edit().clear().commit();
	}

	/**
	 * Adds the contact id to the set of contacts already selected.
	 */
	public static synchronized void saveContactId(String contactId) {
		// The returned set must not be modified, so a copy is stored
		final Set<String> ids = new HashSet<String>(get().getStringSet(SELECTED_CONTACTS_IDS,
				new HashSet<String>()));
		ids.add(contactId);
		get().edit().putStringSet(SELECTED_CONTACTS_IDS, ids).apply();
	}
}
