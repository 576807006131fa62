package com.obreren.android.locations;

import java.util.Comparator;

/**
 * Orders locations nearest first, from the point given to the constructor. Locations at the
 * same distance are ordered by name, so they are kept apart in sorted sets.
 */
public class LocationDistanceComparator implements Comparator<Location> {

	private final double mLatitude;
	private final double mLongitude;
	private final LocationNameComparator mNameComparator = new LocationNameComparator();

	public LocationDistanceComparator(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	@Override
	public int compare(Location a, Location b) {
		final int result = Double.compare(a.distanceFrom(mLatitude, mLongitude),
				b.distanceFrom(mLatitude, mLongitude));
		return (result != 0) ? result : mNameComparator.compare(a, b);
	}
}
