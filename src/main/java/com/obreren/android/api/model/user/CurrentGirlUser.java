/*
 * Holds the signed-in female user's profile as read from JSON. Jackson builds it through the
 * @JsonCreator constructor, which passes the shared profile fields to UserProfile and keeps the
 * girl-specific ones here. Each getter carries the same JSON name as its parameter and @Key field,
 * so a value written out reads back under the same key. The schools array is copied both in and
 * out, and gender is fixed rather than read.
 */
package com.obreren.android.api.model.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.image.Image;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * A {@link CurrentUserModel} implementation of a girl user
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class CurrentGirlUser extends UserProfile implements CurrentUserModel {

	/**
	 * Same key string as CurrentGirlUserUpdate.NOTIFICATION_SETTINGS; if the two differ, the
	 * settings read back and the settings sent go under different keys.
	 */
	protected static final String NOTIFICATION_SETTINGS = "notification_settings";
	
	private static final String IS_FRESH = "is_fresh";
	private static final String MUST_RECONCILE = "must_reconcile";
	private static final String EMAIL = "email";
	private static final String INVITATION_KEYS = "invitation_keys";
	private static final String SCHOOLS = "school_ids";

	@Key(IS_FRESH)
	private final boolean mIsFresh;
	@Key(MUST_RECONCILE)
	private boolean mMustReconcile;
	@Key(INVITATION_KEYS)
	private final int mInvitationKeys;
	@Key(NOTIFICATION_SETTINGS)
	private final GirlNotifications mNotifications;
	@Key(SCHOOLS)
	private final String[] mSchools;

	/**
	 * Main constructor to get all info
	 */
	@SuppressWarnings("hiding")
    @JsonCreator
	public CurrentGirlUser(@JsonProperty("id") String id, 
	        @JsonProperty("first_name") String firstName,
	        @JsonProperty("last_name") String secondName, 
	        @JsonProperty("dob") Date birthDate,
	        @JsonProperty("hometown") LocationModel hometown,
	        @JsonProperty("image") Image image,
	        @JsonProperty("is_active") boolean isActive,
	        @JsonProperty("mh") String mobileHash,
	        @JsonProperty(IS_FRESH) final boolean isFresh,
	        @JsonProperty(MUST_RECONCILE) final boolean mustReconcile,
	        @JsonProperty(EMAIL) final String email,
	        @JsonProperty("location") LocationModel location,
	        @JsonProperty(INVITATION_KEYS) final int invitation_keys,
	        @JsonProperty(NOTIFICATION_SETTINGS) final GirlNotifications notificationSettings,
	        @JsonProperty(SCHOOLS) final String[] schools) {
		// UserProfile receives these ten values by position; reordering them would silently swap
		// same-typed values such as id and firstName.
		super(id, firstName, secondName, birthDate, hometown, image, isActive, mobileHash, email, location);
		mIsFresh = isFresh;
		mMustReconcile = mustReconcile;
		mInvitationKeys = invitation_keys;
		mNotifications = notificationSettings;
		// Cloning keeps the caller's array out of this object, so later edits to it never reach
		// mSchools; null stays null.
		mSchools = schools != null ? schools.clone() : null;
	}

	/**
	 * @return true if the user is fresh
	 */
	@Override
	@JsonProperty(IS_FRESH)
	public boolean isFresh() {
		return mIsFresh;
	}

	/**
	 * @return number of invitation keys the user still has
	 */
	@JsonProperty(INVITATION_KEYS)
	public int getInvitationKeys() {
		return mInvitationKeys;
	}

	/**
	 * @return a copy of the schools the girl is currently studying at, or <code>null</code> if none
	 */
	@JsonProperty(SCHOOLS)
	@CheckForNull
	public String[] getSchools() {
		// Each call returns a fresh copy, so a caller that sorts or edits the result leaves this
		// user unchanged.
		return mSchools != null ? mSchools.clone() : null;
	}

	@Override
	@JsonIgnore
	@Nonnull
	public BaseUserProfile.Gender getGender() {
		return BaseUserProfile.Gender.FEMALE;
	}
	
	/**
	 * NON_NULL drops the notification_settings key entirely when no settings were received.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(NOTIFICATION_SETTINGS)
	@CheckForNull
	public GirlNotifications getNotifications() {
		return mNotifications;
	}

}
