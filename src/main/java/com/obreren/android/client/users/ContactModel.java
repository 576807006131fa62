package com.obreren.android.client.users;

import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.utils.HashingUtils;
import com.obreren.android.client.utils.PhoneUtils;
import com.obreren.android.ui.adapters.dashboard.girls.GuysListAdapter;

import java.text.Normalizer;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * This class represents the base data of an Android Contact
 *
 */
@ThreadSafe
public class ContactModel implements UserModel, GuysListAdapter.GuyListable,
    Comparable<ContactModel> {

    /**
     * Matches the combining marks left by NFD decomposition. For example, "é" decomposes to "e"
     * plus an acute mark, and the mark is removed.
     */
    private static final Pattern mPattern = Pattern.compile(
            "\\p{InCombiningDiacriticalMarks}+");

    /** The de-accented value of the first name */
    private String mDeAccentedFirstName = null;
    @Nonnull
    private final String mId;
    private final String mFirstName;
    private final String mLastName;
    private final String mFullName;
    /**
     * Volatile so that values set through the setters are visible to other threads.
     */
    private volatile String mPhoneNumber;
    private volatile String mEmail;
    private Image mDefaultImage;
    private final String mPhotoUri;
    private final String mThumbnailUri;
    private final long mLastTimeContacted;
    private final int mTimesContacted;

    public ContactModel(@Nonnull String id, String firstName, String lastName,
            @Nullable String phoneNumber, @Nullable String email,
            @Nullable String photoUri, @Nullable String thumbnailUri,
            long lastTimeContacted, int timesContacted) {
        mId = id;
        mFirstName = firstName;
        mLastName = lastName;
        // The full name is derived once here and never follows later changes.
        mFullName = BaseUserProfile.getFullName(firstName, lastName);
        mPhoneNumber = phoneNumber;
        mEmail = email;
        mPhotoUri = photoUri;
        mThumbnailUri = thumbnailUri;
        mLastTimeContacted = lastTimeContacted;
        mTimesContacted = timesContacted;
    }

    @Override
    @Nonnull
    public String getId() {
        return mId;
    }

    @Override
    @CheckForNull
    public String getFirstName() {
        return mFirstName;
    }

    @Override
    @CheckForNull
    public String getLastName() {
        return mLastName;
    }

    @Override
    @Nonnull
    public String getFullName() {
        return mFullName;
    }

    /**
     * Returns the phone number as passed to the constructor. If you want to get
     * a pre-formatted phone number for network purposes, check out
     * {@link PhoneUtils#fixNumber(String, String)}. If you want to check the
     * phone number for validity, look at {@link PhoneUtils#isValidMobile}
     *
     * @return The base phone number passed to the constructor
     */
    @CheckForNull
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Sets the ContactModel phone number. May be null to remove it.
     *
     * @param phoneNumber The phone number
     */
    public void setPhoneNumber(@Nullable String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    /**
     * Returns the E-mail as passed to the constructor.
     *
     * @return The base E-mail passed to the constructor
     */
    @CheckForNull
    public String getEmail() {
        return mEmail;
    }

    /**
     * Sets the ContactModel Email address
     *
     * @param email The new email address of this contact
     */
    public void setEmail(@Nullable String email) {
        mEmail = email;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on the ID alone. Names, number and email are ignored.
        boolean equals;
        if (this == o) {
            equals = true;
        } else if (!(o instanceof ContactModel)) {
            equals = false;
        } else {
            ContactModel contact = (ContactModel) o;
            equals = mId.equals(contact.mId);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Built from the ID alone, matching equals. For example, 17 * 31 + h gives 527 + h.
        int result = 17;
        result = 31 * result + mId.hashCode();

        return result;
    }

    @Override
    public int compareTo(ContactModel another) {
        // It may happen that the objects to be compared are nulls (...)
        if (another == null) {
            return 0;
        } else {
            // Check if it's similar to another contact due to phone numbers
            if (mPhoneNumber != null && another.mPhoneNumber != null) {
                int result = mPhoneNumber.compareTo(another.mPhoneNumber);
                if (result != 0) {
                    return result;
                }
            }

            // Check if it's similar to another contact due to Emails
            if (mEmail != null && another.mEmail != null) {
                int result = mEmail.compareTo(another.mEmail);
                if (result != 0) {
                    return result;
                }
            }

            return 0;
        }
    }

    @Override
    @Nullable
    public BaseUserProfile.Gender getGender() {
        return null;
    }

    public String getPhotoUri() {
        return mPhotoUri;
    }

    public String getThumbnailUri() {
        return mThumbnailUri;
    }

    public String getInitials() {
        // A null name contributes "", e.g. "Ann" and "Lee" give "AL". An empty name throws from
        // substring.
        String fc = (mFirstName == null ? "" : mFirstName.substring(0, 1));
        String lc = (mLastName == null ? "" : mLastName.substring(0, 1));
        return fc + lc;
    }

    public boolean hasPicture() {
        // Only the thumbnail URI decides whether a picture exists.
        return mThumbnailUri != null;
    }

    public boolean nameContains(String lookup) {
        // Case-insensitive substring match on "FIRST LAST". For example, lookup "n l" matches "Ann
        // Lee". The space is added only when a first name exists.
        String name = lookup.toUpperCase();

        StringBuilder completeName = new StringBuilder();

        if (mFirstName != null)
            completeName.append(mFirstName.toUpperCase()).append(" ");
        if (mLastName != null)
            completeName.append(mLastName.toUpperCase());

        return completeName.toString().contains(name);
    }

    @Override
    public GuysListAdapter.GuyListable.GuyListType getGuyListType() {
        return GuysListAdapter.GuyListable.GuyListType.CONTACT;
    }

    public long getLastTimeContacted() {
        return mLastTimeContacted;
    }

    public int getTimesContacted() {
        return mTimesContacted;
    }

    public Image getDefaultImage() {
        return mDefaultImage;
    }

    /**
     * Setter for a contact's default image
     *
     * @param defaultImage An Image object
     */
    public void setDefaultImage(Image defaultImage) {
        mDefaultImage = defaultImage;
    }

    /**
     * Get the SHA-256 Hash of the phone number
     *
     * @return The SHA-256 Hash of the phone number
     */
    public String getHashedPhoneNumber() {
        // The hash input is "mobile:" followed by the number as returned by PhoneUtils.fixNumber
        // for the device country.
        return HashingUtils.getMobileHash(getPhoneNumber());
    }
    
    /**
     * Retrieves and caches the de-accented version of the contact first name
     * @return A {@link String} containing the de-accented contact's first name
     */
    public String getDeAccentedFirstName() {
        // Computed lazily and then cached. A null first name yields null on every call. Concurrent
        // first calls may both compute it, with the same result. For example, " Zoë " becomes
        // "zoe".
        if (mDeAccentedFirstName == null && mFirstName != null) {
            /* Strip the diacritical marks from the name */
            String nfdNormalizedString = Normalizer.normalize(mFirstName, Normalizer.Form.NFD); 
            mDeAccentedFirstName = mPattern.matcher(nfdNormalizedString).replaceAll("").trim()
                    .toLowerCase();
        }
        return mDeAccentedFirstName;
    }
}
