/*
 * Holds the current male user's profile as returned by the API. It extends the shared guy profile
 * with account fields such as email, join date, age, scores, overall and notification settings.
 * The Jackson creator receives every JSON field, passes the profile fields to the
 * AbstractGuyProfile constructor first, and then stores the fields declared here. Inputs that can
 * change from outside are copied: the join date is cloned and the scores map is copied into an
 * unmodifiable EnumMap. Gender is fixed to male instead of being read from JSON.
 */
package com.obreren.android.api.model.dudes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.user.AbstractGuyProfile;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.CurrentUserModel;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.api.model.wikidate.review.ScoreCategory;

import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Model for current user information (male).
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ThreadSafe
public class CurrentDudeUser extends AbstractGuyProfile implements
        CurrentUserModel, UserModel {
    // Additional API fields
    private static final String EMAIL = "email";
    private static final String NOTIFICATION_SETTINGS = "notification_settings";
    private static final String SCORES = "scores";
    private static final String OVERALL = "overall";
    private static final String DATE_JOINED = "date_joined";
    private static final String AGE = "age";
    private static final String IS_FRESH = "is_fresh";
    private static final String MUST_RECONCILE = "must_reconcile";
    private static final String NUM_IMAGES = "number_of_images";

    /**
     * Cloned on entry and on exit, so this Date is never shared with callers.
     */
    @Key(DATE_JOINED) private final Date dateJoined;
    @Key(IS_FRESH) private final boolean isFresh;
    /**
     * Variable field (not immutable!): denotes whether the user's data
     * must be reconciled.
     */
    @Key(MUST_RECONCILE) private boolean mustReconcile;
    @Key(AGE) private final int age;
    @Key(EMAIL) private final String mEmail;
    @Key(NOTIFICATION_SETTINGS) private final DudeNotifications mNotificationSettings;
    /**
     * After construction this is always an unmodifiable EnumMap, empty when the JSON has no
     * scores, so getScores never returns null.
     */
    @Key(SCORES) private final Map<ScoreCategory, Float> mScores;
    /**
     * A boxed Float, so an absent overall stays null instead of becoming 0.
     */
    @Key(OVERALL) private final Float mOverall;
    @Key(NUM_IMAGES) private final int mNumImages;

    @JsonCreator
    public CurrentDudeUser(
            @JsonProperty("id") String id,
            @JsonProperty("first_name") String firstName,
            @JsonProperty("last_name") String lastName,
            @JsonProperty(EMAIL) String email,
            @JsonProperty("image") Image image,
            @JsonProperty("is_active") boolean isActive,
            @JsonProperty("mh") String mobileHash,
            @JsonProperty("relationship_status") String status,
            @JsonProperty("school") String school,
            @JsonProperty("location") LocationModel location,
            @JsonProperty("number_of_favorites") int numFavourites,
            @JsonProperty("number_of_views") int numberOfViews,
            @JsonProperty("number_of_reviews") int numReviews,
            @JsonProperty("number_of_searches") int numSearches,
            @JsonProperty("best_qualities") Map<String, Integer> best_qualities,
            @JsonProperty("worst_qualities") Map<String, Integer> worst_qualities,
            @JsonProperty("best_things") String[] bestThings,
            @JsonProperty("worst_things") String[] worstThings,
            @JsonProperty("turn_ons") String[] turnOns,
            @JsonProperty("turn_offs") String[] turnOffs,
            @JsonProperty(DATE_JOINED) Date dateJoined,
            @JsonProperty(IS_FRESH) boolean isFresh,
            @JsonProperty(MUST_RECONCILE) boolean mustReconcile,
            @JsonProperty(AGE) int age,
            @JsonProperty(SCORES) EnumMap<ScoreCategory, Float> scores,
            @JsonProperty(OVERALL) Float overall,
            @JsonProperty(NOTIFICATION_SETTINGS) DudeNotifications notificationSettings,
            @JsonProperty(NUM_IMAGES) int numImages
            ) {
        // The base constructor takes nineteen values by position. Reordering this call would
        // silently swap values of the same type, such as the int counters or the four String
        // arrays.
        super(id, firstName, lastName, image, isActive, mobileHash, status,
                school, location, numFavourites, numberOfViews, numReviews,
                numSearches, best_qualities, worst_qualities, bestThings,
                worstThings, turnOns, turnOffs);
        // A null join date stays null. Otherwise the clone keeps later changes to the caller's
        // Date from reaching this object.
        this.dateJoined = (dateJoined != null) ?
                (Date) dateJoined.clone() : null;
        this.isFresh = isFresh;
        this.mustReconcile = mustReconcile;
        this.age = age;
        mEmail = email;
        mNotificationSettings = notificationSettings;
        // The EnumMap copy detaches the map from the caller, and the unmodifiable wrapper blocks
        // writes through getScores. A null input gives an empty map keyed by ScoreCategory, so a
        // response without scores yields getScores().isEmpty() == true.
        mScores = (scores != null) ?
                Collections.unmodifiableMap(new EnumMap<ScoreCategory, Float>(scores))
                : Collections.unmodifiableMap(
                        new EnumMap<ScoreCategory, Float>(ScoreCategory.class));
        mOverall = overall;
        mNumImages = numImages;
    }

    @JsonProperty(DATE_JOINED)
    @CheckForNull
    public Date getDateJoined() {
        // Returns a clone, so callers may change the Date freely; returns null when the response
        // had no join date.
        return (dateJoined != null) ?
                (Date) dateJoined.clone() : null;
    }

    @JsonProperty(IS_FRESH)
    @Override
    public boolean isFresh() {
        return isFresh;
    }

    @JsonProperty(AGE)
    public int getAge() {
        return age;
    }

    /**
     * Email may be null, and then NON_NULL leaves it out of Jackson output instead of writing
     * null.
     */
    @Override
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(EMAIL)
    @CheckForNull
    public String getEmail() {
        return mEmail;
    }

    /**
     * Returns MALE whatever the JSON holds; no gender field is read into this model.
     */
    @Nonnull
    @Override
    public BaseUserProfile.Gender getGender() {
        return BaseUserProfile.Gender.MALE;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(NOTIFICATION_SETTINGS)
    @CheckForNull
    public DudeNotifications getNotifications() {
        return mNotificationSettings;
    }

    /**
     * The map is never null, so this key is always written, as {} when there are no scores.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(SCORES)
    public Map<ScoreCategory, Float> getScores() {
        return mScores;
    }

    @JsonProperty(OVERALL)
    public Float getOverall() {
        return mOverall;
    }

    @JsonProperty(NUM_IMAGES)
    public int getNumImages() {
        return mNumImages;
    }
}
