package com.obreren.android.client.users;

import android.app.Application;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Base for address-book loaders. Subclasses fill the two maps, and getContacts serves them by
 * filter.
 */
public abstract class AbstractContactsManager {

    protected static final String DEFAULT_COUNTRY_CODE = "US";
    protected final Application mApplication;

    /**
     * Map of contacts with a valid mobile number, keyed by contact ID.
     * <p/>
     * Use of ConcurrentHashMap to avoid synchronization, but this means that
     * the insertion of data is not sequential
     */
    @Nonnull
    protected final ConcurrentMap<String, ContactModel> mPhonesContactsHash;
    /**
     * Map of contacts that are considered to be guys
     */
    @Nonnull
    protected final Map<String, ContactModel> mGuysContactsHash;

    /**
     * Constructor
     *
     * @param Application The application Context
     */
    protected AbstractContactsManager(@Nonnull Application application) {
        mApplication = application;

        // A concurrent map lets readers take a snapshot of phone contacts while the loader thread
        // is still inserting into it.
        mPhonesContactsHash = new ConcurrentHashMap<String, ContactModel>();
        // Unlike the phone map, this map has no thread-safety guarantees of its own.
        mGuysContactsHash = new HashMap<String, ContactModel>();
    }

    /**
     * Starts internal runnables to load addressbook contents
     */
    public abstract void initialize();

    /**
     * Aborts any queued loading cycles.
     */
    public abstract void cancel();

    /**
     * An Enum representing different types of contacts lists
     */
    public enum ContactsFilter {
        /**
         * A list of all the contacts with a valid mobile number
         */
        PHONE,
        /**
         * A list of guys
         */
        GUYS,
        /**
         * A list of all the contacts
         */
        ALL,
        /**
         * A list of the contacts with an email address
         */
        EMAIL,
    }

    /**
     * Returns the specified list of contacts. Listen on the {@link de.greenrobot.event.EventBus}
     * in order to get notified when the list has been loaded to refresh any
     * listeners. You're NOT guaranteed that the objects returned were not
     * changed in a second time, so PLEASE WORK ON A COPY.
     *
     * @param ContactsFilter filter The type of contacts list you want
     * @return A list of contacts
     */
    @CheckForNull
    public abstract ImmutableList<ContactModel> getContacts(
            @Nonnull ContactsFilter contactsFilter);
}
