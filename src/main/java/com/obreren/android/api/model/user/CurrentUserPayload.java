/*
 * Base for request bodies about the current user, holding one optional location that is written to
 * JSON only when set.
 */
package com.obreren.android.api.model.user;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public abstract class CurrentUserPayload extends LuluModel {

	/**
	 * Protected so subclass creators, such as CurrentGirlUserUpdate's, can bind the same location
	 * key.
	 */
	protected static final String LOCATION = "location";

    @Key(LOCATION)
    private final LocationModel mLocation;
	
	/**
	 * 
	 * @param location
	 *            the new user location
	 */
	public CurrentUserPayload(
	                        @JsonProperty(LOCATION)
	                                @Nullable
							final LocationModel location) {
	    // Null is accepted; the getter's NON_NULL rule then leaves the location key out of the
	    // JSON.
	    mLocation = location;
	}

	/**
	 * @return the location info, or <code>null</code>
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(LOCATION)
	@CheckForNull
	public LocationModel getLocation() {
		return mLocation;
	}

}
