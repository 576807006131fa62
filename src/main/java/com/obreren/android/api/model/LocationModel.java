package com.obreren.android.api.model;

import android.location.Location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.github.obreren.droid_utils.lib.HashUtils;
import com.google.common.base.Objects;
import com.google.common.hash.Hashing;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Model class representing a (geo) location. A Location has fields for
 * latitude and longitude (as Strings), respectively "latitude" and
 * "longitude", which are optional (i.e. a Location instance is not
 * guaranteed to have these fields).
 */
@Immutable
@JsonFormat(shape=JsonFormat.Shape.ARRAY)
@JsonPropertyOrder({"latitude", "longitude"})
public class LocationModel extends LuluModel {

	// Serialized as a two-element JSON array in latitude, longitude order, not as a JSON object.
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String LOCATION_NAME = "location_name";
	
	@CheckForNull
	private final String latitude;
	@CheckForNull
	private final String longitude;
	
	/** The hash of this {@link LocationModel} object, calculated on-demand. */
	private volatile String mHash;
	
	@JsonCreator
	public LocationModel(
			@JsonProperty(LATITUDE) @Nullable String latitude,
			@JsonProperty(LONGITUDE) @Nullable String longitude) {

		this.latitude = latitude;
		this.longitude = longitude;

	}
	
	/**
	 * Convenience constructor for creating a LocationModel from its primitive
	 * representation of pairs (latitude,longitude) in the form of doubles.
	 */
	@JsonIgnore
	private LocationModel(double lat, double lon) {
		// String.valueOf(double) gives forms like "51.5" or "-0.1278". Very small magnitudes use
		// exponent form, such as "1.0E-5".
		this(String.valueOf(lat), String.valueOf(lon));
	}
	
	@JsonIgnore
	public boolean hasCoordinates() {
		return latitude != null && longitude != null;
	}
	
	@JsonProperty(LATITUDE)
	@CheckForNull
	public String getLatitude() {
		return latitude;
	}
	
	@JsonIgnore
	public double getLatitudeDouble() {
		
		// A missing or unparseable latitude yields 0.0, which cannot be told apart from a real
		// zero. Check hasCoordinates first.
		double lat = 0.0;
		String l = getLatitude();
		
		if (l != null) {
			try {
				lat = Double.parseDouble(l);
				
			} catch (NumberFormatException ex) {
				// Latitude not parseable, do nothing
			}
		}	
		
		return lat;
	}
	
	@JsonProperty(LONGITUDE)
	@CheckForNull
	public String getLongitude() {
		return longitude;
	}
	
	@JsonIgnore
	public double getLongitudeDouble() {
		
		// Same rule as latitude: a missing or unparseable value reads as 0.0.
		double lon = 0.0;
		String l = getLongitude();
		
		if (l != null) {
			try {
				lon = Double.parseDouble(l);
				
			} catch (NumberFormatException ex) {
				// Longitude not parseable, do nothing
			}
		}
		
		return lon;
	}

	/**
	 * Retrieves the location of this model in Lulu's format (pair of
	 * latitude and longitude as strings).
	 * 
	 * @return The location in Lulu's format or null, if latitude or longitude
	 * are omitted.
	 */
	@JsonIgnore
	@CheckForNull
	public String[] getLocation() {
		// Returns a new array on each call, or null unless both coordinates are present.
		return hasCoordinates() ? new String[]{latitude, longitude} : null;
	}
	
	@Override
	public boolean equals(Object obj) {

		if (this == obj) 
			return true;
		if (!(obj instanceof LocationModel)) 
			return false;

		LocationModel lm = (LocationModel) obj;
		
		return (latitude != null || longitude != null)
				&& Objects.equal(latitude, lm.getLatitude())
				&& Objects.equal(longitude, lm.getLongitude());
	}

	@Override
	public int hashCode() {
		return (latitude == null && longitude == null) ? super.hashCode() : 
			(latitude + longitude).hashCode();
	}
	
	/**
	 * @return The hash for this {@link LocationModel} object.
	 */
	@Nonnull
	public synchronized String hash() {
		
		// Calculate the hash only if it has not been calculated before
		if (mHash == null) {
			// Derived from hashCode(), so this is murmur3_128 of the decimal int. Fields are
			// final, so computing it once per instance is enough.
			mHash = HashUtils.getHash(Hashing.murmur3_128(), String.valueOf(hashCode()));
		}
		
		return mHash;
	}
	
	/**
	 * Factory method for obtaining a LocationModel from an Android Location.
	 * 
	 * @param location The android Location we want to build a LocationModel 
	 * from.
	 * @return The LocationModel built from the given Location object or null,
	 * if the provided location is null.
	 */
	@CheckForNull
	public static LocationModel fromLocation(@CheckForNull Location location) {
		// A null location yields null rather than an empty model.
		return location != null ? 
				new LocationModel(location.getLatitude(), location.getLongitude()) :
					null;
	}
	
}
