package com.obreren.android.api.facebook.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;

import javax.annotation.concurrent.Immutable;

/**
 * Superclass for Facebook models identified by an object ID
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public abstract class FacebookObject extends FacebookModel {

	/**
	 * JSON field "object_id". This class does not override equals, so it does not define equality
	 * by this id.
	 */
	protected static final String OBJECT_ID = "object_id";
	@Key(OBJECT_ID)
	private final String mObjectId;

	/**
	 * Constructor
	 * 
	 * @param objectId
	 *            the object ID
	 */
	public FacebookObject(@JsonProperty(OBJECT_ID) String objectId) {
		mObjectId = objectId;
	}

	/**
	 * Gets the Id associated to this Facebook Object
	 * 
	 * @return the Id
	 */
	@JsonProperty(OBJECT_ID)
	public String getObjectId() {
		return mObjectId;
	}

}
