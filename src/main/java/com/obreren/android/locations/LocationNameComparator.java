package com.obreren.android.locations;

import java.util.Comparator;

/**
 * Orders locations by name ignoring case; same-named locations by country code (none first),
 * then coordinates, so they are kept apart in sorted sets.
 */
public class LocationNameComparator implements Comparator<Location> {

	public LocationNameComparator() {
	}

	@Override
	public int compare(Location a, Location b) {
		int result = compareNullsFirst(a.getName(), b.getName());
		if (result == 0) {
			result = compareNullsFirst(a.getCountryCode(), b.getCountryCode());
		}
		if (result == 0) {
			result = Double.compare(a.getLatitude(), b.getLatitude());
		}
		if (result == 0) {
			result = Double.compare(a.getLongitude(), b.getLongitude());
		}
		return result;
	}

	private static int compareNullsFirst(String a, String b) {
		if (a == null || b == null) {
			return (a == null) ? ((b == null) ? 0 : -1) : 1;
		}
		return a.compareToIgnoreCase(b);
	}
}
