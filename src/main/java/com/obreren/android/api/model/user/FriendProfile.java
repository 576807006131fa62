/*
 * Immutable entry for a friend or relationship list. The profile fields it shares with UserProfile
 * go to the superclass. It keeps its own invited flag, join date, mobile number, weight and the
 * nested fb_user record. The join date is copied on the way in and on the way out, so callers can
 * never change the stored Date. The gender is fixed to FEMALE whatever the JSON holds.
 */
package com.obreren.android.api.model.user;

import com.fasterxml.jackson.annotation.JsonCreator;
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
 * Represents the user-portion of a profile as used in relationship/friend
 * lists.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class FriendProfile extends UserProfile implements BaseUserProfile.FacebookUserProfile {
	protected static final String IS_INVITED = "is_invited";
	protected static final String DATE_JOINED = "date_joined";
	protected static final String MOBILE = "mobile";
	protected static final String WEIGHT = "weight";
	
	@Key(IS_INVITED)
	private final boolean mIsInvited;
	
	@Key(DATE_JOINED)
	private final Date mDateJoined;
	
	@Key(MOBILE)
	private final String mMobile;
	
	@Key(WEIGHT)
	private final int mWeight;
	
	@Key("fb_user")
	private final FacebookUser mFbUser;
	
	@JsonCreator
	public FriendProfile(
			@JsonProperty("id") String id,
			@JsonProperty("first_name") String firstName,
			@JsonProperty("last_name") String secondName,
			@JsonProperty("dob") Date birthDate,
			@JsonProperty("hometown") LocationModel hometown,
			@JsonProperty("image") Image image,
			@JsonProperty("is_active") boolean isActive,
			
			@JsonProperty(IS_INVITED) boolean isInvited,
			@JsonProperty(DATE_JOINED) Date dateJoined,
			@JsonProperty("email") String email,
			@JsonProperty(MOBILE) String mobile,
			@JsonProperty("location") LocationModel location,
			@JsonProperty(WEIGHT) int weight,
			@JsonProperty("fb_user") FacebookUser fbUser) {
		// The eighth superclass argument is always passed as null here, so no JSON field supplies
		// it.
		super(id, firstName, secondName, birthDate, hometown, image, isActive, null, email,
				location);
		mIsInvited = isInvited;
		// Date is mutable, so it is cloned to keep this object immutable even if the caller later
		// changes its own Date.
		mDateJoined = (dateJoined != null) ? (Date) dateJoined.clone() : null;
		mMobile = mobile;
		// Weight and the invited flag are primitives, so under Jackson's default settings an
		// absent "weight" becomes 0 and an absent "is_invited" becomes false.
		mWeight = weight;
		mFbUser = fbUser;
	}
	
	@JsonProperty(IS_INVITED)
	public boolean isInvited() {
		return mIsInvited;
	}
	
	/**
	 * When serialized, date_joined is left out of the JSON if no join date was given, rather than
	 * written as null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(DATE_JOINED)
	public Date getDateJoined() {
		// The result is a fresh copy on each call, so changing it leaves the stored date
		// unchanged.
		return (mDateJoined != null) ? (Date) mDateJoined.clone() : null;
	}
	
	@JsonProperty(MOBILE)
	public String getMobile() {
		return mMobile;
	}
	
	@JsonProperty(WEIGHT)
	public int getWeight() {
		return mWeight;
	}
	
	@Override
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("fb_user")
	public @CheckForNull
	FacebookUser getFacebookUser() {
		return mFbUser;
	}
	
	@Override
	public @Nonnull
	BaseUserProfile.Gender getGender() {
		// The result is constant and ignores all input, so no JSON field can change it.
		return BaseUserProfile.Gender.FEMALE;
	}
}
