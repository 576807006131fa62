/*
 * Pairs a LocationModel with a display name, read from the JSON fields location and name. When a
 * location is present, two instances are equal exactly when their locations are equal, whatever
 * their names.
 */
package com.obreren.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * Class which contain LocationModel and LocationName
 * 
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown=true)
public class LocationExtendedModel extends LuluModel{

	private static final String LOCATION = "location";
	private static final String NAME = "name";
	
	@Key(LOCATION)
	private final LocationModel mLocation;
	
	@Key(NAME)
	private final String mLocationName;
	
	
	@JsonCreator
	public LocationExtendedModel(
			@JsonProperty(LOCATION) LocationModel location,
			@JsonProperty(NAME) String locationName) {
		mLocation = location;
		mLocationName = locationName;
		
	}
	
	
	@CheckForNull
	@JsonProperty(LOCATION)
	public LocationModel getLocation() {
		return mLocation;
	}
	
	@CheckForNull
	@JsonProperty(NAME)
	public String getLocationName() {
		return mLocationName;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) return true;
		if (!(obj instanceof LocationExtendedModel)) return false;

		LocationExtendedModel lm = (LocationExtendedModel) obj;
					
		// The name takes no part in equality, so "Home" and "Work" with the same latitude and
		// longitude strings are equal. With a null location, both equals and hashCode fall back to
		// LuluModel's versions.
		return this.mLocation != null ? 
				this.mLocation.equals(lm.mLocation) : super.equals(lm);

	}

	@Override
	public int hashCode() {
		return this.mLocation != null ? 
				this.mLocation.hashCode() : super.hashCode();
	}
	
}
