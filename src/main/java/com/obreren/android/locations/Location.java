package com.obreren.android.locations;

/**
 * A named place: a city with its coordinates, or a country with its code.
 */
public class Location {

	private String mName;
	private String mCountryCode;
	private double mLatitude;
	private double mLongitude;

	public Location() {
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public void setCountryCode(String countryCode) {
		mCountryCode = countryCode;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	/**
	 * @return The great-circle distance in miles from this location to the given point
	 */
	public double distanceFrom(double latitude, double longitude) {
		final double theta = Math.toRadians(mLongitude - longitude);
		final double lat1 = Math.toRadians(mLatitude);
		final double lat2 = Math.toRadians(latitude);
		// Clamped, since rounding can push the cosine of a zero angle past 1
		final double cos = Math.min(1d, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1)
				* Math.cos(lat2) * Math.cos(theta));
		// Degrees of arc, 60 nautical miles per degree, 1.1515 statute miles each
		return Math.toDegrees(Math.acos(cos)) * 60 * 1.1515;
	}

	@Override
	public String toString() {
		return "Location [name=" + mName + ", countryCode=" + mCountryCode + ", latitude="
				+ mLatitude + ", longitude=" + mLongitude + "]";
	}
}
