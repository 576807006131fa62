/*
 * Orders Facebook records by mutual friend count, highest first. Null records come first, and
 * records with the same id compare equal.
 */
package com.obreren.android.search;

import java.util.Comparator;

public class NumFriendsSearchableRecordComparator 
                implements Comparator<FacebookSearchableRecord> {
    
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
        if(rhs.getId().equals(lhs.getId())) {
            return 0; 
        }
        // The larger count returns -1, so it sorts earlier.
        if (lhs.getNumFriendsInCommon() > rhs.getNumFriendsInCommon()) {
            returnVal = -1;
        } else if (lhs.getNumFriendsInCommon() == rhs.getNumFriendsInCommon()) {
            // lhs and rhs are swapped here, so ties on count sort by id in reverse
            // case-insensitive order; e.g. ids a and b with equal counts put b first.
            returnVal = rhs.getId().compareToIgnoreCase(lhs.getId());
        } else if (lhs.getNumFriendsInCommon() < rhs.getNumFriendsInCommon()) {
            returnVal = 1;
        } else {
            returnVal = 1;
        }
        return returnVal;
    }
}
