/*
 * Orders Facebook search records nearest first, measured from a reference point fixed at
 * construction. Distance is computed in miles from each record's current_location using the
 * spherical law of cosines. Records with no location object count as one million miles away, so
 * they sort after located ones. Equal distances fall back to case-insensitive id order, records
 * with the same id compare equal, and a null record sorts before any non-null one.
 */
package com.obreren.android.search;

import java.util.Comparator;

import org.json.JSONObject;

public class NearbySearchableRecordComparator implements Comparator<FacebookSearchableRecord> {
    
    double latitude  = 0;
    double longitude = 0;
    
    public NearbySearchableRecordComparator(double currentLatitude, double currentLongitude) {
        this.latitude  = currentLatitude;
        this.longitude = currentLongitude;
    }
    
    @Override
    public int compare(FacebookSearchableRecord lhs, FacebookSearchableRecord rhs) {
        int returnVal = 0;
        if (lhs == null && rhs == null) {
            return 0;
        }
        if (lhs == null) {
            return -1;
        }
        if (rhs == null) {
            return 1;
        }
        // Checked before any distance work, so two records with the same id are always equal.
        if(rhs.getId().equals(lhs.getId())) {
            return 0; 
        }
        double distanceL = distance(lhs);
        double distanceR = distance(rhs);
        if (Double.compare(distanceL, distanceR) < 0) {
            returnVal = -1;
        } else if (Double.compare(distanceL, distanceR) == 0) {
            returnVal = lhs.getId().compareToIgnoreCase(rhs.getId());
        } else if (Double.compare(distanceL, distanceR) > 0) {
            returnVal = 1;
        } else {
            returnVal = 1;
        }
        return returnVal;
    }
    
    private double distance(FacebookSearchableRecord record) {
        // getFacebookObject is dereferenced without a null check, so every record compared must
        // carry its JSON.
        JSONObject currentLocation = record.getFacebookObject().optJSONObject("current_location");
        return ( currentLocation == null) 
               ? 1000000.0d 
               : distance(
                    currentLocation.optDouble("latitude"), 
                    currentLocation.optDouble("longitude"), 
                    latitude, 
                    longitude
               );
    }
    
    /** 
     * Calculates the great-circle distance in miles between two points on Earth.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {

      double theta = lon1 - lon2;
      double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
      // Clamping stops rounding error just past ±1 from making acos return NaN, e.g. when both
      // points are identical.
      dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
      dist = rad2deg(dist);
      // Degrees of arc are turned into nautical miles at 60 per degree, then multiplied by 1.1515
      // to give statute miles; e.g. 1 degree comes out at about 69.1 miles.
      dist = dist * 60 * 1.1515;
      return dist;

    }

    /**
     * This function converts decimal degrees to radians : */
    private double deg2rad(double deg) {
      return (deg * Math.PI / 180.0);
    }

    /**
     * :::  This function converts radians to decimal degrees             :::  
     */
    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

}
