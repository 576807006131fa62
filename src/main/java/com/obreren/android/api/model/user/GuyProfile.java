package com.obreren.android.api.model.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.LuluPreferences;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.wikidate.review.GuyScores;
import com.obreren.android.api.model.wikidate.review.ScoreCategory;
import com.obreren.android.ui.adapters.dashboard.girls.GuysListAdapter;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Represents a Guy Profile
 *
 */
@ThreadSafe
@JsonIgnoreProperties(ignoreUnknown = true)
public class GuyProfile extends AbstractGuyProfile implements GuysListAdapter.GuyListable,
        Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 5626969372683373741L;

    public static final int NO_PICTURE = 0;

    private static final String AGE = "age";
    private static final String PROFILE_VIEWS = "number_of_profile_views";
    private static final String IS_FAVORITE = "is_favorite";
    private static final String IS_FRIEND = "is_friend";
    private static final String NUMBER_OF_RECOMMENDATIONS = "number_of_recommendations";
    private static final String RELEVANCY_TAG = "relevancy_tag";
    private static final String POPULARITY = "popularity";
    private static final String NUM_IMAGES = "number_of_images";
    private static final String LOCATION_NAME = "location_name";

    /** The guy profile's age in years. E.g. "26" */
    @CheckForNull
    @Key(AGE)
    private final String mAge;

    /** The guy profile's scores */
    @CheckForNull
    @Key("scores")
    private final GuyScores mScores;

    /** The guy profile's overall score, according to the server */
    @Key("overall")
    private final String mOverall;

    /** The number of views of this user's profile page */
    @Key(PROFILE_VIEWS)
    private final int mProfileViews;

    /**
     * True if the logged in user marked this guy profile as favourite.
     * False otherwise.
     */
    @Key(IS_FAVORITE)
    private volatile boolean mIsFavorite;
    
    /**
     * This field contains relation status:
     * True if logged in user and this guy profile are friends.
     * False otherwise
     */
    @Key(IS_FRIEND)
    private volatile boolean mIsFriend;

    /** The number of recommendations of this user */
    @Key(NUMBER_OF_RECOMMENDATIONS)
    private final int mNumRecommendations;

    /** The popularity of this user */
    @Key(POPULARITY)
    private final int mPopularity;

    /** The relevancy tag to explain the user profile context in listing */
    @Key(RELEVANCY_TAG)
    private final String mRelevancyTag;

    /** The number of images this user has */
    @Key(NUM_IMAGES)
    private final int mNumImages;

    /** The name of this user current location */
    @Key(LOCATION_NAME)
    private final String mLocationName;

    /**
     * Building an instance has side effects. It overwrites the locally stored favourite flag with
     * the value in the JSON. When a mobile hash is present, it also records that hash in the
     * preferences.
     */
    @JsonCreator
    public GuyProfile(@JsonProperty("id") String id,
            @JsonProperty("first_name") String firstName,
            @JsonProperty("last_name") String lastName,
            @JsonProperty("image") Image image,
            @JsonProperty("is_active") boolean active,
            @JsonProperty("mh") String mobileHash,
            @JsonProperty("relationship_status") String relationshipStatus,
            @JsonProperty(AGE) String age,
            @JsonProperty("school") String school,
            @JsonProperty("location") LocationModel locationModel,
            @JsonProperty("scores") GuyScores scores,
            @JsonProperty("overall") String overall,
            @JsonProperty("number_of_favorites") int numFavourites,
            @JsonProperty("number_of_views") int numViews,
            @JsonProperty(PROFILE_VIEWS) int numProfileViews,
            @JsonProperty("number_of_reviews") int numReviews,
            @JsonProperty("number_of_searches") int numSearches,
            @JsonProperty(IS_FAVORITE) boolean isFavourite,
            @JsonProperty(IS_FRIEND) boolean isFriend,
            @JsonProperty(NUMBER_OF_RECOMMENDATIONS) int numRecommendations,
            @JsonProperty("best_qualities") Map<String, Integer> bestQualities,
            @JsonProperty("worst_qualities") Map<String, Integer> worstQualities,
            @JsonProperty(POPULARITY) int popularity,
            @JsonProperty(RELEVANCY_TAG) String relevancyTag,
            @JsonProperty("best_things") String[] bestThings,
            @JsonProperty("worst_things") String[] worstThings,
            @JsonProperty("turn_ons") String[] turnOns,
            @JsonProperty("turn_offs") String[] turnOffs,
            @JsonProperty(LOCATION_NAME) String locationName,
            @JsonProperty(NUM_IMAGES) int num_images) {

        // The shared profile fields go to the superclass. Age, scores, overall, profile views,
        // friend, favourite, recommendations, popularity, relevancy tag, image count and location
        // name are kept only here.
        super(
                id,
                firstName,
                lastName,
                image,
                active,
                mobileHash,
                relationshipStatus,
                school,
                locationModel,
                numFavourites,
                numViews,
                numReviews,
                numSearches,
                bestQualities,
                worstQualities,
                bestThings,
                worstThings,
                turnOns,
                turnOffs
        );
        mAge = age;
        mScores = scores;
        mOverall = overall;
        mProfileViews = numProfileViews;
        mRelevancyTag = relevancyTag;
        // This field only seeds the stored preference below. isFavorite() never reads it, so later
        // changes must go through setIsFavorite().
        mIsFavorite = isFavourite;
        // Also save the favourite variable locally
        LuluPreferences.get()
                .edit()
                .putBoolean("is_favorite_" + getId(), mIsFavorite)
                .apply();
        // Only the constructor assigns this, so isFriend() returns the value from the JSON.
        mIsFriend = isFriend;
        mNumRecommendations = numRecommendations;
        mPopularity = popularity;
        mNumImages = num_images;
        mLocationName = locationName;
        // The hash itself is the preference key, stored with value true. A null hash writes
        // nothing.
        if (mobileHash != null) {
            // If mobile Hash available then add its presence default into SP
            LuluPreferences.get().edit().putBoolean(mobileHash, true).apply();
        }
    }

    /**
     * Every GuyProfile appears in the guys list as the GUY type.
     */
    @Override
    public GuysListAdapter.GuyListable.GuyListType getGuyListType() {
        return GuysListAdapter.GuyListable.GuyListType.GUY;
    }

    @JsonProperty(AGE)
    @CheckForNull
    public String getAge() {
        return mAge;
    }

    /** @return the guy profile's scores */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("scores")
    @CheckForNull
    public GuyScores getScores() {
        return mScores;
    }

    /**
     * Convenience method to obtain the score value for a given category.
     *
     * @param category
     *            the category to fetch the score value for
     * @return the score value for the given category, or <code>null</code>
     *         if this guy profile has no scores
     */
    @JsonIgnore
    @CheckForNull
    public final String getScoreForCategory(@Nonnull final ScoreCategory category) {
        // Null when the profile came without scores. Otherwise the lookup is delegated to
        // GuyScores.
        return mScores != null ? mScores.getScoreForCategory(category) : null;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("overall")
    public String getOverallScore() {
        return mOverall;
    }

    /**
     * @return the guy profile's overall score, in readable format
     */
    @JsonIgnore
    @CheckForNull
    public String getReadableOverall() {
        // Passes the raw server string, which may be null, to GuyScores for formatting.
        return GuyScores.toReadableScore(mOverall, false);
    }

    /**
     * Reads key "is_favorite_" plus the id, for example "is_favorite_42" for id "42", and defaults
     * to false if nothing was stored. Serializing is_favorite therefore emits the stored
     * preference, not mIsFavorite. setIsFavorite() writes the same key and leaves the field
     * unchanged.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(IS_FAVORITE)
    public boolean isFavorite() {
        // Note that the method instead of using this field will read
        // preference directly from SharedPreferences since it may change
        // in time.
        return LuluPreferences.get().getBoolean(
                "is_favorite_" + getId(), false);
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(IS_FRIEND)
    public boolean isFriend() {
        return mIsFriend;
    }
    
    /**
     * Stores the favourite state of this profile locally in the preferences.
     *
     * @param isFavorite true if this profile is a favourite
     */
    @JsonIgnore
    public void setIsFavorite(final boolean isFavorite) {
        // Also save the favourite variable
        LuluPreferences.get()
            .edit()
            .putBoolean("is_favorite_" + getId(), isFavorite)
            .apply();
    }
    
    @JsonProperty(PROFILE_VIEWS)
    public int getProfileViews() {
        return mProfileViews;
    }
    
    /**
     * This function tells us if this user profile has ANY of the score review
     * category values.
     *
     * @return true if {@link #getReviewsNumber()} is different from zero
     *         to tell us that this user was at least one time
     *         reviewed according to some of our category.
     */
    @JsonIgnore
    public boolean hasAnyScore() {
        // Based on the review count from the superclass, not on mScores. This can be true while
        // getScores() is null.
        return this.getReviewsNumber() != 0;
    }

    @JsonProperty(NUMBER_OF_RECOMMENDATIONS)
    public int getRecommendationsNumber() {
        return mNumRecommendations;
    }

    @JsonProperty(POPULARITY)
    public int getPopularity() {
        return mPopularity;
    }

    @JsonProperty(RELEVANCY_TAG)
    public String getRelevancyTag() {
        return mRelevancyTag;
    }

    @JsonProperty(NUM_IMAGES)
    public int getNumImages() {
        return mNumImages;
    }

    @JsonProperty(LOCATION_NAME)
    public String getLocationName() {
        return mLocationName;
    }
    
    /**
     * Inner class used to serialize this profile data and convert it to a JSON string
     * to be sent to the server.
     * 
     */
    public static class GuyProfilePayload extends LuluModel {

        /**
         * JSON names of the request body. This payload is only sent to the server and is not a
         * profile model.
         */
        private static final String NAME = "name";
        private static final String IMAGE_ID = "image_id";

        @Key(NAME)
        private final String name;
        @Key(IMAGE_ID)
        private final String image_id;

        /**
         * Constructor of this PAYLOAD, that is NOT a valid Model of entity.
         * Payload should contains JSON field only
         *
         * @param name full name of the user
         * @param imageId id of image to update user profile with, may be null
         */
        @JsonCreator
        public GuyProfilePayload(@JsonProperty(NAME) String name, @JsonProperty(IMAGE_ID) String imageId) {
            this.name = name;
            this.image_id = imageId;

        }

        @JsonProperty(NAME)
        public String getName() {
            return name;
        }

        /**
         * Omitted from the JSON when null, so a request without an image carries only the name.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonProperty(IMAGE_ID)
        public String getImageId() {
            return image_id;
        }
    }
}
