/*
 * Finds the named city nearest to a coordinate, using a city list read once from a bundled JSON
 * resource into one shared instance. getLocations parses the resource, prepareSortedSets turns
 * each entry into a Location and stores it in sortedByBoth, ordered by latitude then longitude.
 * getClosestLocation cuts a slice of that ordering around the query point, re-sorts the slice by
 * distance from the point and takes the nearest entry, rejecting it when it lies more than 25
 * distance units away.
 */
package com.obreren.android.locations;

import android.util.Log;

import com.obreren.android.LuluApplication;
import com.obreren.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.NavigableSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClosestLocation {

	/**
	 * Latitude decides the order and longitude only breaks ties, so two cities at exactly the same
	 * coordinates compare equal and the set keeps only the first one added.
	 */
	TreeSet<Location> sortedByBoth= new TreeSet<Location>(new LatitudeLongitudeComparator());


	private ClosestLocation() {
		prepareSortedSets();
	}

	/**
	 * Created eagerly when the class loads, so the city resource is parsed at that point rather
	 * than on first use.
	 */
	private static final ClosestLocation instance = new ClosestLocation();

	public static ClosestLocation getInstance() {
		return instance;
	}

	/**
	 * Orders by latitude, then by longitude when latitudes are equal; the same ordering as
	 * LatitudeLongitudeComparator.
	 */
	private class LatitudeComparator implements Comparator<Location> {

		@Override
		public int compare(Location o1, Location o2) {

			return 	(o1.getLatitude() == o2.getLatitude() && o1.getLongitude() == o2.getLongitude()) ? 0 :
				(o1.getLatitude() == o2.getLatitude()) ? Double.compare(o1.getLongitude(), o2.getLongitude()) :
					Double.compare(o1.getLatitude(), o2.getLatitude())	;		
		}
	}
	/**
	 * Orders by longitude, then by latitude when longitudes are equal.
	 */
	private class LongitudeComparator implements Comparator<Location> {

		@Override
		public int compare(Location o1, Location o2) {

			return 	(o1.getLatitude() == o2.getLatitude() && o1.getLongitude() == o2.getLongitude()) ? 0 :
				(o1.getLongitude() == o2.getLongitude()) ? Double.compare(o1.getLatitude(), o2.getLatitude()) :
					Double.compare(o1.getLongitude(), o2.getLongitude())	;		
		}
	}

	private class LatitudeLongitudeComparator implements Comparator<Location> {

		@Override
		public int compare(Location o1, Location o2) {

			return 	(o1.getLatitude() == o2.getLatitude() && o1.getLongitude() == o2.getLongitude()) ? 0 :
				(o1.getLatitude() == o2.getLatitude()) ? Double.compare(o1.getLongitude(), o2.getLongitude()) :
					Double.compare(o1.getLatitude(), o2.getLatitude())	;		
		}
	}

	public Location getClosestLocation(double latitude, double longitude) {
		long startTime = System.currentTimeMillis();
		long elapsed = 0;
		prepareSortedSets();

		Location location = new Location();
		location.setLatitude(latitude);
		location.setLongitude(longitude);

		double latDistance = 0.1;
		double lngDistance = 0.1;

		Location minLatLng = new Location();
		minLatLng.setLatitude(latitude - latDistance);
		minLatLng.setLongitude(longitude - lngDistance);
		Location maxLatLng = new Location();
		maxLatLng.setLatitude(latitude + latDistance);
		maxLatLng.setLongitude(longitude + lngDistance);

		// lower and higher pick the stored cities just outside the box corners. Because latitude
		// sorts first, the slice holds every city whose latitude lies between them, at any
		// longitude. Example: query (40.0, -75.0) gives corners (39.9, -75.1) and (40.1, -74.9),
		// so the slice runs from just below latitude 39.9 to just above 40.1.
		Location startRange = sortedByBoth.lower(minLatLng);
		Location endRange = sortedByBoth.higher(maxLatLng);

		Location rv = null;
		// If either bound is missing, the box reaches past the first or last stored city and rv
		// stays null.
		if(endRange!=null && startRange!=null){
		NavigableSet<Location> set = sortedByBoth.subSet(startRange, true, endRange, true);
		TreeSet<Location> byDistance = new TreeSet<Location>(new LocationDistanceComparator(latitude, longitude));
		byDistance.addAll(set);
		rv = byDistance.pollFirst();
		}
		
		// The units of distanceFrom come from Location; a nearest city farther than 25 is reported
		// as no match.
		if(rv == null || location.distanceFrom(rv.getLatitude(), rv.getLongitude())>25) {
			rv=null;
		}else{

		Log.i("SEARCH","location="+location+" closest = "+rv+" distance="+location.distanceFrom(rv.getLatitude(), rv.getLongitude()));
		elapsed = System.currentTimeMillis() - startTime;
		Log.i("SEARCH","elapsed = "+elapsed);
		}

		return rv;
	}

	private void prepareSortedSets() {
		// The unlocked test skips the lock once the set is filled; the second test inside the lock
		// stops two threads from both loading it. A load that adds nothing leaves the set empty,
		// so the next call tries again.
		if(sortedByBoth.size()==0) {
			synchronized(this) {
				if(sortedByBoth.size()==0) {
					try {
						JSONArray result = getLocations();
						for (int i = 0; i < result.length(); i++) {
							JSONObject location = result.optJSONObject(i);
							JSONArray lonlat = location.optJSONArray("location");
							Location loc = new Location();
							String name = location.optString("name");
							String state = location.optString("state", "");
							// Example: name "Springfield" with state "IL" becomes "Springfield,
							// IL"; a missing or empty state leaves the name unchanged.
							state = state.equals("") ? "" :  ", "+state;
							name += state;
							loc.setName(name);				
							// Index 0 of the "location" array is taken as latitude and index 1 as
							// longitude.
							loc.setLatitude(lonlat.getDouble(0));
							loc.setLongitude(lonlat.getDouble(1));

							sortedByBoth.add(loc);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}


			}
		}
	}

	private JSONArray getLocations() throws IOException, JSONException {
		InputStream stream = LuluApplication.get().getResources().openRawResource(R.raw.all_cities);
		StringBuilder input = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(stream));
			// The whole resource is read into one string before the JSON array is parsed.
			String line = reader.readLine();
			while (line != null) {
				input.append(line);
				line = reader.readLine();
			}
			JSONArray rv = new JSONArray(input.toString());
			return rv;
		} finally {
			// Closing the reader also closes the raw resource stream beneath it.
			if (reader != null) {
				reader.close();
			}
		}
	}

}
