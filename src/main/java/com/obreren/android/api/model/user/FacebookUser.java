/*
 * Immutable value for the fb_user record attached to a profile: a user id, an image URL, and an
 * optional email and relationship status. Jackson builds it through the four-argument constructor
 * and writes it back through the getters. The google-http-client parser fills the fields through
 * their @Key annotations. Both paths share the same key constants, so a JSON name only has to
 * change in one place.
 */
package com.obreren.android.api.model.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * Data model for the Facebook user information attached to a profile
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class FacebookUser extends LuluModel {
	
	protected static final String FB_USER = "fb_user";
	private static final String UID = "uid";
	private static final String IMAGE_URL = "image";
	private static final String FB_EMAIL = "email";
	private static final String RELATIONSHIP_STATUS = "relationship_status";
	
	@Key(UID)
	private final String uid;
	@Key(IMAGE_URL)
	private final String image_url;
	@Key(FB_EMAIL)
	private final String fb_email;
	@Key(RELATIONSHIP_STATUS)
	private final String relationshipStatus;
	
	public FacebookUser(String id, String imageUrlString) {
		// This constructor leaves email and relationship status null, which is why their getters
		// are marked @CheckForNull.
		this(id, imageUrlString, null, null);
	}
	
	@JsonCreator
	public FacebookUser(
			@JsonProperty(UID) String id,
			@JsonProperty(IMAGE_URL) String imageUrlString,
			@JsonProperty(FB_EMAIL) String fbEmail,
			@JsonProperty(RELATIONSHIP_STATUS) String relationshipStatus) {
		this.uid = id;
		this.image_url = imageUrlString;
		this.fb_email = fbEmail;
		this.relationshipStatus = relationshipStatus;
	}
	
	@JsonProperty(UID)
	public String getId() {
		return uid;
	}
	
	@JsonProperty(IMAGE_URL)
	public String getImageUrl() {
		return image_url;
	}
	
	@JsonProperty(FB_EMAIL)
	public @CheckForNull
	String getFbEmail() {
		return fb_email;
	}
	
	@JsonProperty(RELATIONSHIP_STATUS)
	public @CheckForNull
	String getRelationshipStatus() {
		return relationshipStatus;
	}
}
