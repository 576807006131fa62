/*
 * Immutable JSON body made of a name and an optional image id, built by Jackson from "name" and
 * "image_id". When serialized, image_id is left out entirely if it is null, because of the
 * NON_NULL rule on its getter.
 */
package com.obreren.android.api.model.wikidate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.concurrent.Immutable;

/**
 * Data model for a "Unlock Guy" request payload
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class UnlockGuyPayload extends LuluModel {
	
	private static final String NAME = "name";
	private static final String IMAGE_ID = "image_id";
	
	@Key(NAME)
	private final String mName;
	
	@Key(IMAGE_ID)
	private final String mImageId;
	
	/**
	 * @return the name
	 */
	@JsonProperty(NAME)
	public String getName() {
		return mName;
	}
	
	/**
	 * @return the imageId
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(IMAGE_ID)
	public String getImageId() {
		return mImageId;
	}
	
	/**
	 * Both values are stored as given, with no null check, so a null name is written out as
	 * "name": null.
	 */
	@JsonCreator
	public UnlockGuyPayload(
			@JsonProperty(NAME) String name,
			@JsonProperty(IMAGE_ID) String imageId) {
		mName = name;
		mImageId = imageId;
	}
}
