/*
 * Orders search records by lowercased text, treats two records with the same non-null Facebook id
 * as identical, and puts nulls first.
 */
package com.obreren.android.search;

import android.util.Log;

import java.util.Comparator;

public class SimpleSearchableRecordComparator implements Comparator<SearchableRecord> {

    @Override
    public int compare(SearchableRecord lhs, SearchableRecord rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        }
        if (lhs == null) {
            return -1;
        }
        if (rhs == null) {
            return 1;
        }
        if (lhs.getFacebookId() != null && rhs.getFacebookId() != null &&
                lhs.getFacebookId().equals(rhs.getFacebookId())) {
            Log.i("SEARCH", "Same exact user found");
            return 0;
            
        }
        int returnVal = lhs.getTextLowerCase().compareTo(rhs.getTextLowerCase());
        
        // When the texts tie and both scores are nonzero, the higher base score sorts first; e.g.
        // lhs score 5 against rhs score 9 returns 4, placing the 9 first.
        if (lhs.getBaseScore() != 0 && rhs.getBaseScore() != 0 && returnVal == 0) {
            returnVal = rhs.getBaseScore() - lhs.getBaseScore();
        }
        return returnVal;
    }

}
