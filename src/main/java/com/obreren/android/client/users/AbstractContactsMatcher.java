package com.obreren.android.client.users;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.google.common.base.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Useful methods to manage contacts and phone numbers to build dynamic
 * relationships between Obreren Users and contacts in the phone address book
 *
 */
@Immutable
public abstract class AbstractContactsMatcher {

    protected static final String DEFAULT_COUNTRY_CODE = "US";

    public final static String TAG = AbstractContactsMatcher.class
            .getSimpleName();

    /**
     * Each lookup query asks only for the one column it reads.
     */
    protected final static String[] PROJECTION_ID = new String[] {
            Contacts._ID,
        };
    protected final static String[] PROJECTION_NUMBER = new String[] {
            Phone.NUMBER
        };

    /**
     * Intent flag used to check that response comes from contact picker
     * {@link #getPickContactIntent()}
     */
    public static final int REQUEST_PICK_CONTACT = 123;
    protected final Context mContext;
    private final ContentResolver mContentResolver;

    /**
     * Constructor
     *
     * @param Context
     *            context Context used to get resources
     */
    public AbstractContactsMatcher(Context context) {
        this.mContext = context;
        // The resolver is fetched once here and reused for every query.
        this.mContentResolver = mContext.getContentResolver();
    }

    // ---------- Matching methods -------------------------------------------//

    /**
     * Attempts to search for the first phone number associated to a name in the
     * device address book
     *
     * @param String
     *            name The name to search
     * @return The first phone number or NULL if no number is associated
     *         with the name
     */
    @CheckForNull
    public String matchName(@Nonnull String name) {
        // Fails fast with a NullPointerException before any URI is built.
        Preconditions.checkNotNull(name);
        // The filter URI matches contacts by name. Only the first match is used.
        Uri lookupUri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, name);

        return getPhoneFromUri(lookupUri);
    }

    /**
     * Attempts to search for the first phone number associated to a contact
     * Uri in the device address book
     *
     * @param Uri
     *            contact
     * @return The first phone number or NULL if no number is associated
     *         with the contact
     */
    @CheckForNull
    public String searchForNumber(@Nonnull Uri contact) {
        // Fails fast with a NullPointerException before any query runs.
        Preconditions.checkNotNull(contact);

        return getPhoneFromUri(contact);
    }

    /**
     * Does the real job described by {@link #matchName(String)} and
     * {@link #searchForNumber(Uri)}
     *
     * @param Uri
     *            lookupUri The Uri lookup
     * @return The first phone number or NULL if no number is associated
     *         with the Uri
     */
    protected String getPhoneFromUri(Uri lookupUri) {
        // This is a two-step lookup. First it resolves a contact ID from the URI, then it reads
        // that contact's phone rows from Data. It returns null when either query yields a null
        // cursor or no rows.
        String phoneNumber = null;

        String id = null;
        Cursor cursor = mContentResolver.query(lookupUri, PROJECTION_ID, null,
                null, null);
        if (cursor != null) {
            // Only the first row counts, so further matches are ignored.
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(Contacts._ID);
                id = cursor.getString(idIndex);
            }
            cursor.close();
        }

        if (id != null) {
            // The Data table also holds other kinds of rows, such as emails and names. The MIME
            // type restricts the query to phone numbers of this one contact.
            String where = Data.CONTACT_ID + " = " + id + " AND " + Data.MIMETYPE
                    + " = '" + Phone.CONTENT_ITEM_TYPE + "'";

            cursor = mContentResolver.query(Data.CONTENT_URI, PROJECTION_NUMBER,
                    where, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(Phone.NUMBER);
                    // getColumnIndex returns -1 when the column is absent. In that case the result
                    // stays null.
                    if (dataIndex != -1) {
                        phoneNumber = cursor.getString(dataIndex);
                    }
                }
                cursor.close();
            }
        }

        return phoneNumber;
    }

    // ---------- Miscellaneous ----------------------------------------------//

    /**
     * Gets the Intent to open a Contact Picker Activity
     *
     * @return The Intent to pick a Contact
     */
    @Nonnull
    public static Intent getPickContactIntent() {
        // Opens the system contact picker over all contacts.
        return new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
    }
}
