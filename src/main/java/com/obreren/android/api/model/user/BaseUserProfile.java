package com.obreren.android.api.model.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Base of user profiles. Two profiles are equal exactly when both have the same non-null id.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseUserProfile extends LuluModel implements UserModel {

    // -------------------------------------------------------------------------
    // JSON PROPERTY NAMES
    // -------------------------------------------------------------------------

    /**
     * True if the User is currently active.
     */
    protected static final String IS_ACTIVE = "is_active";
    /**
     * The alphanumeric id.
     */
    protected static final String ID = "id";
    /**
     * The first name.
     */
    protected static final String FIRST_NAME = "first_name";
    /**
     * The last name. Might be null.
     */
    protected static final String LAST_NAME = "last_name";
    /**
     * The location.
     */
    protected static final String LOCATION = "location";
    /**
     * An hashcode representing this user on his mobile device.
     */
    protected static final String MOBILE_HASH = "mh";
    /**
     * The gender of the user.
     */
    public static final String GENDER = "gender";

    // -------------------------------------------------------------------------
    // MEMBER ATTRIBUTES
    // -------------------------------------------------------------------------

    /** Cached result of {@link #getFullName()} */
    private volatile String mFullName;

    @Key(ID) private final String mId;
    @Key(FIRST_NAME) private final String mFirstName;
    @Key(LAST_NAME) @CheckForNull private final String mLastName;

    /**
     * These two fields are not final. setIsActive changes mIsActive after construction.
     */
    @Key(IS_ACTIVE) private boolean mIsActive;
    @Key(MOBILE_HASH) private String mMobileHash;

    @JsonCreator
    public BaseUserProfile(
            @JsonProperty(ID) @Nonnull String id,
            @JsonProperty(FIRST_NAME) @Nonnull String firstName,
            @JsonProperty(LAST_NAME) @CheckForNull String lastName,
            @JsonProperty(IS_ACTIVE) boolean isActive,
            @JsonProperty(MOBILE_HASH) @CheckForNull String mobileHash) {

        super();
        this.mId = id;
        this.mFirstName = firstName;
        this.mLastName = lastName;

        this.mIsActive = isActive;
        this.mMobileHash = mobileHash;
    }

    @Override
    @JsonProperty(ID)
    public String getId() {
        return mId;
    }

    @Override
    @JsonProperty(FIRST_NAME)
    public String getFirstName() {
        return mFirstName;
    }

    @Override
    @JsonProperty(LAST_NAME)
    public String getLastName() {
        return mLastName;
    }

    /**
     * @see #MOBILE_HASH
     */
    @JsonProperty(MOBILE_HASH)
    public String getMobileHash() {
        return mMobileHash;
    }

    /**
     * @return the full name of user, which is the string concatenation of the
     *         first and the last name. If one of the arguments is {@code null}
     *         then output will contain on the other field, excluding the space.
     *         If all arguments is {@code null}, then this returns an empty
     *         string.
     */
    @Override
    @JsonIgnore
    @Nonnull
    public String getFullName() {
        // Lazily computed cache, stored in a volatile field so other threads see the built string.
        // Two threads may both compute it; they produce the same value, because the name fields
        // are final.
        if (mFullName == null) {
            mFullName = getFullName(mFirstName, mLastName);
        }
        return mFullName;
    }

    /**
     * @return true if the User is currently active.
     * @see #IS_ACTIVE
     */
    @JsonProperty(IS_ACTIVE)
    public boolean isActive() {
        return mIsActive;
    }

    /**
     * @see #IS_ACTIVE
     */
    public void setIsActive(boolean isActive) {
        this.mIsActive = isActive;
    }

    // -------------------------------------------------------------------------
    // UTILITIES
    // -------------------------------------------------------------------------

    public static enum Gender {
        MALE("male"),
        FEMALE("female");

        private final String mValue;

        private Gender(@Nonnull String value) {
            mValue = value;
        }

        @JsonValue
        public String getValue() {
            return mValue;
        }

        @JsonCreator
        @CheckForNull
        public static Gender forValue(@Nonnull String type) {
            // type must not be null, because equals is called on it. Matching is case-sensitive,
            // so "Male" or any unknown value yields null.
            return type.equals("male") ? MALE : type.equals("female") ? FEMALE
                    : null;
        }

    }

    /**
     * A profile that may be linked to a Facebook user.
     */
    public interface FacebookUserProfile {

        @CheckForNull
        FacebookUser getFacebookUser();

    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // Any BaseUserProfile subclass counts, so two different profile types that share an id are
        // equal. If either id is null, only the same instance is equal.
        if (o instanceof BaseUserProfile) {
            BaseUserProfile user = (BaseUserProfile) o;
            if (mId != null) {
                String id = user.getId();
                if (id != null) {
                    return mId.equals(id);
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: equal ids give equal hashes. A null id falls back to the
        // superclass hash.
        if (mId != null) {
            return mId.hashCode();
        } else {
            return super.hashCode();
        }
    }

    /**
     * @return the string concatenation of two specified strings. If any is null
     *         then output will contain on the other field, excluding the space.
     *         If all arguments is {@code null}, then this returns an empty
     *         string.
     */
    @Nonnull
    public static String getFullName(@CheckForNull String firstName,
            @CheckForNull String secondName) {
        // Examples: ("Jo", "Lee") gives "Jo Lee"; ("Jo", null) builds "Jo " and trims it to "Jo";
        // (null, "Lee") gives "Lee"; (null, null) gives "".
        String fullName = new StringBuilder()
                .append(firstName != null ? firstName + " " : "")
                .append(secondName != null ? secondName : "")
                .toString();
        // trim removes the trailing space left when the last name is null. It also strips any
        // leading or trailing whitespace carried in the names themselves.
        return fullName.trim();
    }

}
