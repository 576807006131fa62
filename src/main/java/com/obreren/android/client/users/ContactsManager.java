package com.obreren.android.client.users;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.github.obreren.droid_utils.concurrent.PriorityThreadFactory;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.collect.ImmutableList;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.obreren.android.LuluApplication;
import com.obreren.android.client.utils.PhoneUtils;
import com.obreren.android.events.LoadGuyContactsCompletedEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.lang3.StringUtils;

/**
 * A class to manage contacts in phone address book
 *
 */
@ThreadSafe
public class ContactsManager extends AbstractContactsManager {

    public final static String TAG = ContactsManager.class.getSimpleName();

    /**
     * One pool is shared by all instances and sized from the CPU count.
     */
    protected static final ExecutorService CONTACTS_EXECUTOR = Executors
            .newFixedThreadPool(DroidUtils.getCpuBoundPoolSize(),
                    new PriorityThreadFactory("Contacts manager executor",
                            18));

    private Set<String> mMaleNames;
    /**
     * Characters in this range are stripped from display names before they are checked and split.
     */
    private Pattern mEmoticonsPattern = Pattern.compile("[\ud83d\ude01-\ud83d\ude4f]");

    private final ContentResolver mContentResolver;
    private final PhoneNumberUtil mPhoneUtil;
    @Nonnull
    private final String mCountryCode;
    /**
     * Holds one address per contact ID. It is refilled on each load.
     */
    private Map<String, String> mContactIdsToEmailMap;

    /**
     * Constructor
     *
     * @param Application application The Application Context
     */
    public ContactsManager(@Nonnull Application application) {
        super(application);
        mContentResolver = mApplication.getContentResolver();
        mPhoneUtil = PhoneNumberUtil.getInstance();
        // Resolved once here, so later changes to the network or locale are not seen.
        mCountryCode = getCountryCode();

        mContactIdsToEmailMap = new HashMap<String, String>();
    }

    @Override
    public void cancel() {
    }

    /**
     * Starts internal runnables to load addressbook contents
     */
    @Override
    public void initialize() {
        LogUtils.log(Log.DEBUG, TAG, "Loading contacts");
        // Loading runs off the caller's thread. Completion is signalled by a sticky
        // LoadGuyContactsCompletedEvent.
        CONTACTS_EXECUTOR.submit(new LoadContactsWithPhoneRunnable());
    }

    /**
     * Returns the specified list of contacts. Listen on the {@link EventBus}
     * in order to get notified when the list has been loaded to refresh any
     * listeners. The list of contacts shall be an immutable copy of the
     * internal representation of the data structures.
     *
     * @param ContactsFilter contactsFilter A filter for the list of contacts
     * you need
     * @return A list of contacts
     */
    @Override
    @CheckForNull
    public ImmutableList<ContactModel> getContacts(
            @Nonnull ContactsFilter contactsFilter) {
        ImmutableList<ContactModel> list = null;
        // Any other filter value leaves the result null.
        switch (contactsFilter) {
        case PHONE:
            list = getListFromHashMap(mPhonesContactsHash);
            break;
        case GUYS:
            list = getListFromHashMap(mGuysContactsHash);
            break;
        default:
            break;
        }
        return list;
    }

    /**
     * Gets the list of contacts from an Hash Map applying sorting and
     * immutability
     *
     * @param Map<String, ContactModel> map The Map with contacts
     * @return An Immutable, sorted list of contacts
     */
    @Nonnull
    private ImmutableList<ContactModel> getListFromHashMap(
            @Nonnull Map<String, ContactModel> map) {
        // Copies the values at call time. For the concurrent map, this snapshot may miss inserts
        // that are still in progress.
        List<ContactModel> list = new ArrayList<ContactModel>(map.values());
        // Just make sure that's sorted
        Collections.sort(list, new UserComparators.UserModelComparator());
        return ImmutableList.copyOf(list);
    }

    /**
     * Represents the User's country code
     *
     * @return String the country code
     */
    @Nonnull
    private String getCountryCode() {
        // network country first, then the locale, then the default
        TelephonyManager manager = (TelephonyManager) mApplication
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Order of preference: network country, then locale country, then "US". Both are
        // uppercased with Locale.US, so "gb" becomes "GB" whatever the device locale.
        String tempCountryCode = null;
        if (manager != null) {
            tempCountryCode = manager.getNetworkCountryIso();
            tempCountryCode = tempCountryCode.toUpperCase(Locale.US);
        }
        if (tempCountryCode == null || tempCountryCode.equals("")) {
            tempCountryCode = mApplication.getResources().getConfiguration().locale
                    .getCountry();
            tempCountryCode = tempCountryCode.toUpperCase(Locale.US);
        }
        if (tempCountryCode == null || tempCountryCode.equals("")) {
            tempCountryCode = DEFAULT_COUNTRY_CODE;
        }
        return tempCountryCode;
    }

    // ---------- Contacts loading -------------------------------------------//

    private void loadEmailsIntoMemory() {
        // Cleared so a reload doesn't keep addresses of removed contacts.
        mContactIdsToEmailMap.clear();
        String[] mProjection = new String[] {
                Email.CONTACT_ID,
                Email.TYPE,
                Email.ADDRESS,
        };
        String constraint = Email.IN_VISIBLE_GROUP + "=1";
        // Sorted by contact ID, then type. The address kept for each contact is therefore the one
        // with the lowest type value.
        Cursor cursor = mContentResolver.query(Email.CONTENT_URI, mProjection,
                constraint, null, Email.CONTACT_ID + "," + Email.TYPE);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Columns are read by position, so these reads must follow the projection order.
                String contactId = cursor.getString(0);

                // the email type is read but not used yet
                @SuppressWarnings("unused")
                int emailType = cursor.getInt(1);
                String emailAddress = cursor.getString(2);
                if (StringUtils.isNotBlank(contactId)
                        && StringUtils.isNotBlank(emailAddress)
                        && !mContactIdsToEmailMap.containsKey(contactId)) {
                    mContactIdsToEmailMap.put(contactId, emailAddress);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Performs real work to load contacts in the internal data structures.
     * Once the phone-contacts data structure has been loaded, the loading of
     * the guy-contacts data is started
     */
    protected void loadContactsWithPhone() {

        // Emails must be in memory before the phone loop reads them.
        loadEmailsIntoMemory();
        String[] mProjection = new String[] {
                Phone.CONTACT_ID,
                Phone.DISPLAY_NAME,
                Phone.NUMBER,
                Contacts.PHOTO_URI,
                Contacts.PHOTO_THUMBNAIL_URI,
                Contacts.LAST_TIME_CONTACTED,
                Contacts.TIMES_CONTACTED,
        };
        // Only contacts in visible groups are loaded.
        String constraint = Phone.IN_VISIBLE_GROUP + "=1";
        Cursor cursor = mContentResolver.query(Phone.CONTENT_URI, mProjection,
                constraint, null, null);
        if (cursor != null) {
            // Column indices are resolved once, outside the row loop.
            int columnContactId = cursor.getColumnIndex(Phone.CONTACT_ID);
            int columnDisplayName = cursor.getColumnIndex(Phone.DISPLAY_NAME);
            int columnNumber = cursor.getColumnIndex(Phone.NUMBER);
            int scolumnUri = cursor.getColumnIndex(Contacts.PHOTO_URI);
            int scolumnThumbUri = cursor
                    .getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI);
            int lastTimeContacted = cursor
                    .getColumnIndex(Contacts.LAST_TIME_CONTACTED);
            int timesContacted = cursor
                    .getColumnIndex(Contacts.TIMES_CONTACTED);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String contactId = cursor.getString(columnContactId);
                    // Stripped before the blank-name check, so a name made only of these
                    // characters is skipped.
                    String displayName = deEmojify(cursor
                            .getString(columnDisplayName));
                    String phoneNumber = cursor.getString(columnNumber);
                    String uri = cursor.getString(scolumnUri);
                    String thumbnailUri = cursor.getString(scolumnThumbUri);
                    long lastContacted = cursor.getLong(lastTimeContacted);
                    int timeContacted = cursor.getInt(timesContacted);

                    // only the first entry with a valid mobile number is kept
                    // for each contact ID
                    if (contactId != null
                            && !mPhonesContactsHash.containsKey(contactId)
                            && displayName != null
                            && displayName.trim().length() > 0
                            && phoneNumber != null
                            && PhoneUtils.isValidMobile(mPhoneUtil,
                                    phoneNumber, mCountryCode)) {

                        String contactEmail = mContactIdsToEmailMap.get(contactId);
                        ContactModel contact = buildContactModel(contactId,
                                displayName, phoneNumber, contactEmail, uri,
                                thumbnailUri, lastContacted, timeContacted);

                        // A contact is kept only if it has a non-blank first or last name.
                        if ((contact.getFirstName() != null && contact
                                .getFirstName().trim().length() > 0)
                                || (contact.getLastName() != null && contact
                                .getLastName().trim().length() > 0)) {
                            // Check if it's already there
                            mPhonesContactsHash.putIfAbsent(contactId, contact);
                        }
                    }

                    cursor.moveToNext();
                }
                LogUtils.log(Log.DEBUG, TAG, "Loaded "
                        + mPhonesContactsHash.size()
                        + " contacts with valid mobile phone");
            }
            cursor.close();
        }
        // now load the guys
        loadGuyContacts();
    }

    protected void loadGuyContacts() {
        // The name set exists only during this call and is released at the end, including after a
        // read failure.
        mMaleNames = new HashSet<>();
        List<ContactModel> allContacts = new ArrayList<>();
        allContacts.addAll(getListFromHashMap(mPhonesContactsHash));
        LogUtils.log(Log.DEBUG, TAG, " filtering " + allContacts.size()
                + " contacts");
        try {
            // Tokens from the asset are split on commas and used as-is. They are matched exactly
            // against the lowercase, de-accented first word of a contact's first name.
            Scanner scanner = new Scanner(LuluApplication.get().getAssets()
                    .open("guys.csv"));
            scanner.useDelimiter(",");
            List<ContactModel> alreadyAdded = new ArrayList<>();
            while (scanner.hasNext()) {
                String guyName = scanner.next();
                mMaleNames.add(guyName);
            }
            scanner.close();
            for (ContactModel contact : allContacts) {
                if (isGuyName(contact)) {
                    // Holds the same ContactModel instances as the phone map, so setters on one
                    // are visible through both.
                    mGuysContactsHash.put(contact.getId(), contact);
                    alreadyAdded.add(contact);
                }
            }
            if (alreadyAdded.size() > 0) {
                allContacts.removeAll(alreadyAdded);
                alreadyAdded.clear();
            }
            LogUtils.log(Log.DEBUG, TAG, " done filtering "
                    + mGuysContactsHash.size() + " guys");
            // inform listeners
            EventBus.getDefault().postSticky(new LoadGuyContactsCompletedEvent());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMaleNames.clear();
        mMaleNames = null;
    }

    private boolean isGuyName(ContactModel contact) {
        String contactFirstName = contact.getDeAccentedFirstName();
        // Only the first whitespace-separated token is checked, e.g. "mary ann" is looked up as
        // "mary".
        String[] firstNames = StringUtils.split(contactFirstName);
        return (firstNames.length > 0) ? mMaleNames.contains(firstNames[0]) : false;
    }

    /**
     * Removes emojis from strings
     *
     * @param String people name containing emojis
     * @return String people name without emojis
     */
    private String deEmojify(String personName) {
        if (personName != null) {
            final Matcher emojiMatcher = mEmoticonsPattern.matcher(personName);
            personName = emojiMatcher.replaceAll("");
        }
        return personName;
    }

    /**
     * Creates a ContactModel
     *
     * @param String identifier The Contact DB ID
     * @param String name The Contact Name
     * @param String phoneNumber The Contact Phone number
     * @param String email The Contact Email
     * @param String photoUri The Contact photo Uri
     * @param String photoThumbnailUri The Contact Thumbnail photo Uri
     * @param long lastContact The last time the Contact has been contacted
     * @param int timesContacted The number of times the Contact has been contacted
     * @return ContactModel A complete ContactModel representation
     */
    @Nonnull
    static ContactModel buildContactModel(@Nonnull String identifier,
            @Nonnull String name, @Nullable String phoneNumber,
            @Nullable String email, @Nullable String photoUri,
            @Nullable String photoThumbnailUri, long lastContact,
            int timesContacted) {
        // Splits at the last space, e.g. "Mary Ann Lee" gives first name "Mary Ann" and last name
        // "Lee". If the space is at index 0 or 1, or is trailing, the whole name becomes the first
        // name. For example, "A B" stays whole.
        int seppIndex = name.lastIndexOf(' ');
        String lastName = null;
        String firstName;
        if (seppIndex > 1 && (seppIndex + 1) < name.length()) {
            firstName = name.substring(0, seppIndex);
            lastName = name.substring(seppIndex + 1);
        } else {
            firstName = name;
        }
        return new ContactModel(identifier, firstName, lastName, phoneNumber,
                email, photoUri, photoThumbnailUri, lastContact,
                timesContacted);
    }

    /** Builds a ContactModel with minimal fields */
    static ContactModel buildContactModel(@Nonnull String identifier,
            @Nonnull String name, @Nullable String phoneNumber,
            @Nullable String email) {
        // No photo URIs, and both contact counters are 0.
        return buildContactModel(identifier, name, phoneNumber, email, null,
                null, 0, 0);
    }

    /** Helper to load the contacts data - Runnable implementation */
    private class LoadContactsWithPhoneRunnable implements Runnable {

        @Override
        public void run() {
            // Runs on a CONTACTS_EXECUTOR thread.
            loadContactsWithPhone();
        }
    }
}
