/*
 * Base model for a profile whose gender is always reported as male, built by Jackson in one
 * constructor call and only read afterwards. The constructor hands identity fields to the
 * single-image profile superclass and stores status, school, location, four counters and four
 * string arrays as given. It turns the two quality maps into Guava immutable maps, falling back to
 * a shared empty map when a map is absent or cannot be copied. Getters return the maps directly
 * but hand out copies of the arrays. The class also exposes a fixed list of relationship-status
 * labels.
 */
package com.obreren.android.api.model.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.image.Image;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Base model of a guy's profile, with status, stats and qualities.
 */
@ThreadSafe
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractGuyProfile extends SingleImageUserProfile
     implements UserModel {
    
    // -------------------------------------------------------------------------
    // JSON PROPERTY NAMES
    // -------------------------------------------------------------------------
    
    protected static final String NUMBER_OF_SEARCHES = "number_of_searches";
    protected static final String SCHOOL = "school";
    /**
     * The selected relationship status of this guy.
     */
    public static final String RELATIONSHIP_STATUS = "relationship_status";
    
    protected static final String NUMBER_OF_REVIEWS = "number_of_reviews";
    protected static final String NUMBER_OF_FAVORITES = "number_of_favorites";
    
    /**
     * Best qualities of this guy, mapped to their values.
     */
    public static final String BEST_QUALITIES = "best_qualities";
    /**
     * Worst qualities of this guy, mapped to their values.
     */
    public static final String WORST_QUALITIES = "worst_qualities";
    
    protected static final String NUMBER_OF_VIEWS = "number_of_views";
    
    /**
     * Best things about this guy.
     */
    public static final String BEST_THINGS = "best_things";
    /**
     * Worst things about this guy.
     */
    public static final String WORST_THINGS = "worst_things";
    /**
     * Turn-ons of this guy.
     */
    public static final String TURN_ONS = "turn_ons";
    /**
     * Turn-offs of this guy.
     */
    public static final String TURN_OFFS = "turn_offs";

    // -------------------------------------------------------------------------
    // CONSTANTS
    // -------------------------------------------------------------------------

    /**
     * The relationship status values.
     */
    public static final ImmutableList<String> RELATIONSHIP_STATUS_DEF = 
            ImmutableList.of(
                    "Slaying mad pussy",
                    "Focusing on me",
                    "Single, and happy",
                    "Rebounding",
                    "Bored of booty calls",
                    "In love from afar",
                    "Getting serious",
                    "Off the market"
            );
    /**
     * Shared empty map used whenever a quality map is null or holds a null key or value, which
     * keeps both quality getters from ever returning null.
     */
    private static final ImmutableMap<String, Integer> EMPTY_QUALITIES = ImmutableMap.of();

    // -------------------------------------------------------------------------
    // MEMBER ATTRIBUTES
    // -------------------------------------------------------------------------
    
    @Key(RELATIONSHIP_STATUS) @CheckForNull private final String mStatus;
    /**
     * Nullable fields stay null when their key is missing from the JSON; callers must check before
     * use.
     */
    @Key(SCHOOL) @CheckForNull private final String mSchool;
    @Key(LOCATION) @CheckForNull private final LocationModel mLocation;
    
    /**
     * Plain ints: under Jackson's default settings a missing counter arrives as 0, so zero cannot
     * be told apart from a counter that was never sent.
     */
    @Key(NUMBER_OF_FAVORITES) private final int mNumFavorites;
    @Key(NUMBER_OF_VIEWS) private final int mNumberOfViews;
    @Key(NUMBER_OF_REVIEWS) private final int mNumReviews;
    @Key(NUMBER_OF_SEARCHES) private final int mNumSearches;
    
    /**
     * Arrays are kept as passed in; the getters below clone them on the way out.
     */
    @Key(BEST_THINGS) @CheckForNull private final String[] mBestThings;
    @Key(WORST_THINGS) @CheckForNull private final String[] mWorstThings;
    @Key(TURN_ONS) @CheckForNull private final String[] mTurnOns;
    @Key(TURN_OFFS) @CheckForNull private final String[] mTurnOffs;
    
    /**
     * Never null after construction: the constructor always stores either a copy of the input map
     * or EMPTY_QUALITIES.
     */
    @Key(BEST_QUALITIES) private final ImmutableMap<String, Integer> mBestQualities;
    @Key(WORST_QUALITIES) private final ImmutableMap<String, Integer> mWorstQualities;

    // -------------------------------------------------------------------------
    // CONSTRUCTORS
    // -------------------------------------------------------------------------
    
    @JsonCreator
    public AbstractGuyProfile(
            @JsonProperty(ID) @Nonnull  String id,
            @JsonProperty(FIRST_NAME) @Nonnull  String firstName,
            @JsonProperty(LAST_NAME) @CheckForNull String lastName,
            @JsonProperty("image") @Nonnull Image image,
            @JsonProperty(IS_ACTIVE) boolean isActive,
            @JsonProperty(MOBILE_HASH) @Nonnull String mobile_hash,
            @JsonProperty(RELATIONSHIP_STATUS) @CheckForNull String status,
            @JsonProperty(SCHOOL) @CheckForNull String school,
            @JsonProperty(LOCATION) @CheckForNull LocationModel location,
            
            @JsonProperty(NUMBER_OF_FAVORITES) int numFavourites, 
            @JsonProperty(NUMBER_OF_VIEWS) int numberOfViews,
            @JsonProperty(NUMBER_OF_REVIEWS) int numReviews, 
            @JsonProperty(NUMBER_OF_SEARCHES) int numSearches,
            
            @JsonProperty(BEST_QUALITIES) Map<String, Integer> best_qualities, 
            @JsonProperty(WORST_QUALITIES) Map<String, Integer> worst_qualities,
            
            @JsonProperty(BEST_THINGS) String[] bestThings,
            @JsonProperty(WORST_THINGS) String[] worstThings, 
            @JsonProperty(TURN_ONS) String[] turnOns,
            @JsonProperty(TURN_OFFS) String[] turnOffs) {
        // Identity, image, active flag and mobile hash go to the superclass first, as Java
        // requires before any field here is set; the image is bound by the literal key "image"
        // rather than a constant.
        super(id, firstName, lastName, image, isActive, mobile_hash);
        
        this.mStatus = status;
        this.mSchool = school;
        this.mLocation = location;
        this.mNumFavorites = numFavourites;
        this.mNumberOfViews = numberOfViews;
        this.mNumReviews = numReviews;
        this.mNumSearches = numSearches;
        this.mBestThings = bestThings;
        this.mWorstThings = worstThings;
        this.mTurnOns = turnOns;
        this.mTurnOffs = turnOffs;
        
        // Starts from the empty map so that a null input, or a failed copy, still leaves a valid
        // non-null value.
        ImmutableMap<String, Integer> immutableBest = EMPTY_QUALITIES;
        if (best_qualities != null) {
            try {
                // Guava's copyOf rejects null keys and values with NullPointerException. For
                // example, {"funny": 3, "kind": null} throws here and the catch swallows it. The
                // whole map then falls back to empty rather than keeping the "funny" entry.
                immutableBest = ImmutableMap.copyOf(best_qualities);
            } catch (NullPointerException npe) {
                /* consume */
            }
        }
        
        // Assigned outside the try so the final field is set exactly once on every path.
        this.mBestQualities = immutableBest;
        // Same steps as for the best qualities, applied independently, so one map failing to copy
        // does not empty the other.
        ImmutableMap<String, Integer> immutableWorst = EMPTY_QUALITIES;
        if (worst_qualities != null) {
            try {
                immutableWorst = ImmutableMap.copyOf(worst_qualities);
            } catch (NullPointerException npe) {
                /* consume */
            }
        }
        this.mWorstQualities = immutableWorst;
    }
    
    
    // -------------------------------------------------------------------------
    // GETTERS & SETTERS
    // -------------------------------------------------------------------------

    /**
     * @see #RELATIONSHIP_STATUS
     */
    @JsonProperty(RELATIONSHIP_STATUS)
    @CheckForNull
    public String getStatus() {
        return mStatus;
    }
    
    /**
     * @see #SCHOOL
     */
    @JsonProperty(SCHOOL)
    @CheckForNull
    public String getSchool() {
        return mSchool;
    }
    
    /**
     * @see #LOCATION
     */
    @JsonProperty(LOCATION)
    @CheckForNull
    public LocationModel getLocation() {
        return mLocation;
    }

    // -------------------------------------------------------------------------
    // STATS GETTERS
    // -------------------------------------------------------------------------
    
    /**
     * @return the number of favorites of this guy
     * 
     * @see #NUMBER_OF_FAVORITES
     */
    @JsonProperty(NUMBER_OF_FAVORITES)
    public int getFavorites() {
        return mNumFavorites;
    }
    
    /**
     * @return the number of views of this guy
     * @see #NUMBER_OF_VIEWS
     */
    @JsonProperty(NUMBER_OF_VIEWS)
    public int getViews() {
        return mNumberOfViews;
    }
    
    /**
     * @return the number of reviews of this guy
     * @see #NUMBER_OF_REVIEWS
     */
    @JsonProperty(NUMBER_OF_REVIEWS)
    public int getReviewsNumber() {
        return mNumReviews;
    }
    
    /**
     * @return the number of searches of this guy
     * @see #NUMBER_OF_SEARCHES
     */
    @JsonProperty(NUMBER_OF_SEARCHES)
    public int getNumOfSearches() {
        return mNumSearches;
    }

    // -------------------------------------------------------------------------
    // QUALITIES GETTERS
    // -------------------------------------------------------------------------
    
    /**
     * @see #BEST_QUALITIES
     */
    @JsonProperty(BEST_QUALITIES)
    @Nonnull
    public ImmutableMap<String, Integer> getBestQualities() {
        // Returned without copying because an ImmutableMap cannot be modified through the
        // reference.
        return mBestQualities;
    }
    
    /**
     * @see #WORST_QUALITIES
     */
    @JsonProperty(WORST_QUALITIES)
    @Nonnull
    public ImmutableMap<String, Integer> getWorstQualities() {
        return mWorstQualities;
    }

    // -------------------------------------------------------------------------
    // SINGLE QUALITIES GETTERS
    // -------------------------------------------------------------------------
    
    /**
     * @see #BEST_THINGS
     */
    @JsonProperty(BEST_THINGS)
    @CheckForNull
    public String[] getBestThings() {
        // Shallow clone: the caller gets a new array holding the same strings, so replacing an
        // element in the result leaves this profile's array unchanged; a null field gives null.
        return mBestThings != null ? mBestThings.clone() : null;
    }

    /**
     * @see #WORST_THINGS
     */
    @JsonProperty(WORST_THINGS)
    @CheckForNull
    public String[] getWorstThings() {
        // Same copy rule as getBestThings.
        return mWorstThings != null ? mWorstThings.clone() : null;
    }

    /**
     * @see #TURN_ONS
     */
    @JsonProperty(TURN_ONS)
    @CheckForNull
    public String[] getTurnOns() {
        // Same copy rule as getBestThings.
        return mTurnOns != null ? mTurnOns.clone() : null;
    }
    
    /**
     * @see #TURN_OFFS
     */
    @JsonProperty(TURN_OFFS)
    @CheckForNull
    public String[] getTurnOffs() {
        // Same copy rule as getBestThings.
        return mTurnOffs != null ? mTurnOffs.clone() : null;
    }
    
    // -------------------------------------------------------------------------
    // FUNCTION FOR PROFILE INFO
    // -------------------------------------------------------------------------
    
    @Override
    @Nonnull
    public Gender getGender() {
        // Fixed for every instance of this class and of any subclass that does not override it; no
        // JSON key sets it.
        return Gender.MALE;
    }
}
