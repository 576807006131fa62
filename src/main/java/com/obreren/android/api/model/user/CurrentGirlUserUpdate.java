/*
 * Carries a change request for the current girl user: a new image id, location and notification
 * settings, any of which may be null. The class-level NON_NULL rule leaves null members out, so
 * new CurrentGirlUserUpdate("abc", null, null) serializes to just image_id and the body names only
 * the field being changed.
 */
package com.obreren.android.api.model.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LocationModel;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * Representation of a girl user update request
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Immutable
public class CurrentGirlUserUpdate extends CurrentUserPayload {

	/**
	 * Must match CurrentGirlUser.NOTIFICATION_SETTINGS so settings sent here are read back under
	 * the same key.
	 */
	protected static final String NOTIFICATION_SETTINGS = "notification_settings";
	
	protected static final String IMAGE_ID = "image_id";

	@Key(IMAGE_ID)
    private final String  mImageID;
	@CheckForNull
	private final GirlNotifications mNotifications;
	
	/**
	 * 
	 * @param image_id
	 *            the new profile image id
	 * @param location
	 *            the new user location
	 * @param notifications
	 *            the new notification settings
	 */
	@JsonCreator
	public CurrentGirlUserUpdate(@JsonProperty(IMAGE_ID) 
										final String image_id, 
								 @JsonProperty(LOCATION) 
								 		final LocationModel location,
								 @JsonProperty(NOTIFICATION_SETTINGS) 
								 		final GirlNotifications notifications) {
	    // Location is stored and serialized by CurrentUserPayload under its LOCATION key.
	    super(location);
		mImageID = image_id;
		mNotifications = notifications;
	}
	
	/**
	 * @return the image id
	 */
	@JsonProperty(IMAGE_ID)
	public String getImageId() {
	    return mImageID;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(NOTIFICATION_SETTINGS)
	@CheckForNull
	public GirlNotifications getNotifications() {
		return mNotifications;
	}
}
