/*
 * Names each feed filter with a stable int code and maps the indexes of two filter pickers onto
 * it. fromValue reverses getValue, fromFilterIndexes combines a primary index with a gender index,
 * and getTrackingString gives the label used for event tracking.
 */
package com.obreren.android.api.model.truthbombs;

public enum TruthbombFilter {

    ALL_POPULAR     (0), 
    ALL_NEARBY      (1),
    ALL_NEW         (2),
    
    GIRLS_POPULAR   (3),
    GIRLS_NEARBY    (4),
    GIRLS_NEW       (5),
    
    GUYS_POPULAR    (6),
    GUYS_NEARBY     (7),
    GUYS_NEW        (8),

    MY_ACTIVITY     (9);
    
    /**
     * The codes run from 0 to 9 in declaration order. They are stored here rather than taken from
     * ordinal(), so reordering the constants does not change any code.
     */
    private int value;
    
    private TruthbombFilter(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
    public static TruthbombFilter fromValue(int value) {
        // Scans all ten constants in turn. An unknown code such as 10 or -1 throws
        // IllegalArgumentException instead of returning null.
        for (TruthbombFilter filter : TruthbombFilter.values()) {
            if (filter.value == value) {
                return filter;
            }
        }
        throw new IllegalArgumentException("Unknown filter for value " + value);
    }
    
    /**
     * Primary indexes 0, 1 and 2 select popular, nearby and new, and gender indexes 0, 1 and 2
     * select all, girls and guys; for example, (1, 2) gives GUYS_NEARBY. Primary index 3 gives
     * MY_ACTIVITY whatever the gender index is.
     */
    public static TruthbombFilter fromFilterIndexes(int primaryFilterIndex, int genderFilterIndex) {
        switch (primaryFilterIndex) {
            case 0 : //popular
                switch (genderFilterIndex) {
                    case 0 : //All
                        return ALL_POPULAR;
                    case 1 : //Girls
                        return GIRLS_POPULAR;
                    case 2 : //Guys
                        return GUYS_POPULAR;
                }
                // A gender index outside 0 to 2 drops out of the inner switch here and reaches the
                // exception below.
                break;
            case 1 : //nearby
                switch (genderFilterIndex) {
                    case 0 : //All
                        return ALL_NEARBY;
                    case 1 : //Girls
                        return GIRLS_NEARBY;
                    case 2 : //Guys
                        return GUYS_NEARBY;
                }
                break;
            case 2 : //new
                switch (genderFilterIndex) {
                    case 0 : //All
                        return ALL_NEW;
                    case 1 : //Girls
                        return GIRLS_NEW;
                    case 2 : //Guys
                        return GUYS_NEW;
                }
                break;
            case 3 : //activity
                return MY_ACTIVITY;
        }
        throw new IllegalArgumentException("Unknown filter for value " + primaryFilterIndex + ", " + genderFilterIndex);
    }

    /**
     * Returns the string to be used for tracking events for this {@link TruthbombFilter}
     *
     * @return a String used for tracking purposes for this filter or NULL if no tracking is required
     */
    public String getTrackingString() {
        String tracking = null;
        // The label depends only on the sort, not on gender, so GIRLS_NEW and ALL_NEW both give
        // New. Every constant has a case, so the result is non-null for all ten.
        switch (this) {
            case ALL_POPULAR:
                tracking = "Popular";
                break;
            case ALL_NEARBY:
                tracking = "Nearby";
                break;
            case ALL_NEW:
                tracking = "New";
                break;

            case GIRLS_POPULAR:
                tracking = "Popular";
                break;
            case GIRLS_NEARBY:
                tracking = "Nearby";
                break;
            case GIRLS_NEW:
                tracking = "New";
                break;

            case GUYS_POPULAR:
                tracking = "Popular";
                break;
            case GUYS_NEARBY:
                tracking = "Nearby";
                break;
            case GUYS_NEW:
                tracking = "New";
                break;

            case MY_ACTIVITY:
                tracking = "My Activity";
                break;
            default:
                break;
        }
        return tracking;
    }
}
