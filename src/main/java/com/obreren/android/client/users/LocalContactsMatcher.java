package com.obreren.android.client.users;

import android.content.Context;
import android.content.SharedPreferences;

import com.obreren.android.api.model.user.UserModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Matches LULU contacts locally.
 * 
 */
@NotThreadSafe
public class LocalContactsMatcher extends AbstractContactsMatcher {

    public static final String TAG = LocalContactsMatcher.class.getSimpleName();

    private static final String CONTACTS_PREFS = "LuluMatchedContacts";

    private final SharedPreferences mMatchedContacts;

    public LocalContactsMatcher(@Nonnull Context context) {
        super(context);
        // MODE_PRIVATE keeps the stored matches readable only by this app. They persist until
        // clear() is called.
        mMatchedContacts = context.getSharedPreferences(CONTACTS_PREFS, Context.MODE_PRIVATE);
    }

    @Deprecated
    @Override
    public String matchName(@Nonnull String name) {
        // Matching goes through matchUser so that results are stored by user id rather than by
        // name.
        throw new UnsupportedOperationException("Use matchUser(UserModel)");
    }

    /**
     * Matches a user with a phone number. This call stores the result, so that
     * further calls with the same user return it without matching again.
     * 
     * @param user
     *            the user to match
     * @return the matched phone number
     */
    @CheckForNull
    public String matchUser(@Nonnull UserModel user) {
        String id = user.getId();
        String number = mMatchedContacts.getString(id, null);
        // Only successful matches are stored, so a user with no match is looked up again on every
        // call.
        if (number == null) {
            number = super.matchName(user.getFullName());
            if (number != null) {
                saveMatchedNumber(id, number);
            }
        }
        return number;
    }

    /**
     * Forces the matched number for this user. From now on
     * {@link #matchUser(UserModel)} will return this number on any call with the
     * same user.
     * 
     * @param user
     *            the user
     * @param number
     *            the number to pair with this user
     * @return false iff the number could not be saved
     */
    public boolean setNumber(@Nonnull UserModel user, @Nonnull String number) {
        return saveMatchedNumber(user.getId(), number);
    }

    /**
     * Removes all the stored matches.
     */
    public void clear() {
        // commit() writes synchronously and blocks the calling thread until the prefs are saved.
        mMatchedContacts.edit().clear().commit();
    }

    /**
     * Saves a matched number.
     * 
     * @param id
     *            the user's id
     * @param number
     *            the matched number
     * @return false iff the number could <em>not</em> be saved
     */
    private boolean saveMatchedNumber(@Nonnull String id, @Nonnull String number) {
        // Overwrites any number already stored for this id. commit() returns false if the write
        // failed.
        return mMatchedContacts.edit().putString(id, number).commit();
    }

}
