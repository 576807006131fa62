/*
 * Holds a Facebook user that Jackson builds through the annotated constructor or that the Google
 * HTTP client fills through the @Key fields. Each JSON key sits once in a constant that the field,
 * the constructor parameter and the getter share. The uid serves both as the Facebook ID and as
 * the generic UserModel id, and equality and hashing depend on it alone.
 */
package com.obreren.android.api.facebook.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.UserModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * The basic model of a Facebook User
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class FacebookBaseUser extends FacebookModel implements UserModel {

	/**
	 * The key constants are protected so that subclasses can bind more properties under the same
	 * names.
	 */
	protected static final String UID = "uid";
	@Key(UID)
	private final String mUid;

	protected static final String USERNAME = "username";
	@Key(USERNAME)
	private final String mUsername;

	protected static final String FIRST_NAME = "first_name";
	@Key(FIRST_NAME)
	private final String mFirstName;

	protected static final String LAST_NAME = "last_name";
	@Key(LAST_NAME)
	private final String mLastName;

	protected static final String SEX = "sex";
	@Key(SEX)
	private final BaseUserProfile.Gender mSex;

	/**
	 * Jackson matches each parameter to its JSON key, and a missing key arrives as null. Unknown
	 * keys are skipped because of the class-level ignoreUnknown.
	 */
	public FacebookBaseUser(
			@JsonProperty(UID) String uid,
			@JsonProperty(USERNAME) String username,
			@JsonProperty(FIRST_NAME) String first_name,
			@JsonProperty(LAST_NAME) String last_name,
			@JsonProperty(SEX) BaseUserProfile.Gender sex) {
		mUid = uid;
		mUsername = username;
		mFirstName = first_name;
		mLastName = last_name;
		mSex = sex;
	}

	/**
	 * The Facebook user ID
	 * 
	 * @return
	 */
	@JsonProperty(UID)
	@Nonnull
	public String getUid() {
		return mUid;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@JsonIgnore
	public String getId() {
		// This returns the same uid as getUid, and @JsonIgnore keeps it from being serialized as a
		// second property.
		return mUid;
	}

	/**
	 * The facebook username. Might be null for some users
	 * 
	 * @return the username or null
	 */
	@JsonProperty(USERNAME)
	@CheckForNull
	public String getUsername() {
		return mUsername;
	}

	/**
	 * Gets first name.
	 * 
	 * @return First name
	 */
	@Override
	@JsonProperty(FIRST_NAME)
	public String getFirstName() {
		return mFirstName;
	}

	/**
	 * Gets last name.
	 * 
	 * @return Last name
	 */
	@Override
	@JsonProperty(LAST_NAME)
	public String getLastName() {
		return mLastName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@JsonIgnore
	public String getFullName() {
		// The full name is computed on each call from the stored first and last names and is never
		// serialized.
		return BaseUserProfile.getFullName(mFirstName, mLastName);
	}

	/**
	 * Gets sex.
	 * 
	 * @return Sex
	 */
	@Override
	@JsonProperty(SEX)
	@CheckForNull
	public BaseUserProfile.Gender getGender() {
		return mSex;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// Through instanceof, a subclass instance with the same uid also counts as equal.
		if (other instanceof FacebookBaseUser) {
			final FacebookBaseUser user = (FacebookBaseUser) other;
			// If either uid is null, distinct objects are never equal; only the identity check
			// above matches them.
			if (mUid != null) {
				final String id = user.getUid();
				if (id != null) {
					return mUid.equals(id);
				}
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// A null uid falls back to the superclass hash, since equals then matches only the same
		// instance.
		return (mUid != null) ? mUid.hashCode() : super.hashCode();
	}

}
