package com.obreren.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's address book in tests: the people given, with their numbers, and nothing else.
 */
public class PhoneContacts extends ContentProvider {

	private static String[][] sPeople = {};

	/**
	 * Fills the address book with people {contact id, name, number} on a US phone, and has the app
	 * read it again (it reads it at start).
	 */
	public static void install(String[][] people) {
		sPeople = people;
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		LuluApplication.get().getContactsManager().initialize();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		final MatrixCursor cursor = new MatrixCursor(projection);
		if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
			for (String[] person : sPeople) {
				final Object[] row = new Object[projection.length];
				for (int col = 0; col < projection.length; col++) {
					row[col] = Phone.CONTACT_ID.equals(projection[col]) ? person[0]
							: Phone.DISPLAY_NAME.equals(projection[col]) ? person[1]
							: Phone.NUMBER.equals(projection[col]) ? person[2] : null;
				}
				cursor.addRow(row);
			}
		}
		return cursor;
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
