/*
 * Holds one review of a guy as an immutable value: counts of agreements and disagreements, the
 * viewer's own agree or disagree flags, an overall score, optional per-category scores, quality
 * lists and a summary. Jackson builds it through the @JsonCreator constructor and writes it back
 * through the @JsonProperty getters under the same keys, while the @Key annotations map those keys
 * onto the fields. The Date and the arrays are copied on the way in and on the way out, so no
 * caller can alter a stored review. Score lookups and the readable overall value are delegated to
 * GuyScores.
 */
package com.obreren.android.api.model.wikidate.review;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Minimal POJO class representing a Guy Review.<br>
 * Differently from {@link HashtagsReview}s, a Guy Review include the Guy scores
 * which completes the review itself.<br>     
 * <br>
 * Immutable and thread-safe.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public final class GuyReview extends LuluModel {
    
    private static final String ID = "id";
    private static final String GUY_ID = "guy_id";
    static final String RELATIONSHIP = "relationship";
    private static final String CREATED_ON = "created_on";
    private static final String NUM_AGREEMENTS = "number_of_agreements";
    private static final String NUM_DISAGREEMENTS = "number_of_disagreements";
    private static final String HAS_AGREED = "has_agreed";
    private static final String HAS_DISAGREED = "has_disagreed";
    private static final String OVERALL = "overall";
    private static final String IS_CREATOR = "is_creator";
    private static final String BEST_QUALITIES = "best_qualities";
    private static final String WORST_QUALITIES = "worst_qualities";
    private static final String SUMMARY = "summary";

    @Key(ID)
    private final String id;
    @Key(GUY_ID)
    private final String guy_id;
    @Key(RELATIONSHIP)
    private final String relationship;
    @Key(CREATED_ON) 
    private final Date created_on;
    @Key(NUM_AGREEMENTS)
    private final int num_agreements;
    @Key(NUM_DISAGREEMENTS)
    private final int num_disagreements;
    @Key(HAS_AGREED)
    private final boolean has_agreed;
    @Key(HAS_DISAGREED)
    private final boolean has_disagreed;
    @Key("scores")
    @CheckForNull
    private final GuyScores mScores;
    @Key(OVERALL)
    private final String overall;
    @Key(IS_CREATOR)
    private final boolean is_creator;
    @Key(BEST_QUALITIES)
    private final String[] best_qualities;
    @Key(WORST_QUALITIES)
    private final String[] worst_qualities;
    @Key(SUMMARY)
    private final String summary;
    
    /**
     * When a key is absent from the JSON, Jackson passes null for object parameters and 0 or false
     * for the primitive ones, so a review with no agreements simply reads 0.
     */
    @JsonCreator
    public GuyReview(
            @JsonProperty(ID) String id,
            @JsonProperty(GUY_ID) String guy_id,
            @JsonProperty(RELATIONSHIP) String relationship,
            @JsonProperty(CREATED_ON) Date created_on,
            @JsonProperty(NUM_AGREEMENTS) int num_agreements,
            @JsonProperty(NUM_DISAGREEMENTS) int num_disagreements,
            @JsonProperty(HAS_AGREED) boolean has_agreed,
            @JsonProperty(HAS_DISAGREED) boolean has_disagreed,
            @JsonProperty("scores") GuyScores scores,
            @JsonProperty(OVERALL) String overall,
            @JsonProperty(IS_CREATOR) boolean is_creator,
            @JsonProperty(BEST_QUALITIES) String[] best_qualities,
            @JsonProperty(WORST_QUALITIES) String[] worst_qualities,
            @JsonProperty(SUMMARY) String summary) {
        this.id = id;
        this.guy_id = guy_id;
        this.relationship = relationship;
        // Date is mutable, so the review stores its own copy; if the caller later changes the Date
        // it passed in, this review is unaffected. A null date stays null.
        this.created_on = created_on != null ? (Date) created_on.clone() : null;
        this.num_agreements = num_agreements;
        this.num_disagreements = num_disagreements;
        this.has_agreed = has_agreed;
        this.has_disagreed = has_disagreed;
        mScores = scores;
        this.overall = overall;
        this.is_creator = is_creator;
        // Cloning is shallow, but String elements are immutable, so the copy cannot be changed
        // through the caller's array. A null array stays null, and an empty array becomes a new
        // empty array.
        this.best_qualities = best_qualities != null ? best_qualities.clone() : null;
        this.worst_qualities = worst_qualities != null ? worst_qualities.clone() : null;
        this.summary = summary;
    }
    
    
    @JsonProperty(ID)
    public String getId() {
        return id;
    }

    @JsonProperty(GUY_ID)
    public String getGuyId() {
        return guy_id;
    }

    @JsonProperty(RELATIONSHIP)
    public String getRelationship() {
        return relationship;
    }

    @JsonProperty(CREATED_ON)
    public Date getCreatedOn() {
        // Returns a fresh copy so callers cannot change the stored date through the result.
        return created_on != null ? (Date) created_on.clone() : null;
    }

    @JsonProperty(NUM_AGREEMENTS)
    public int getAgreements() {
        return num_agreements;
    }

    @JsonProperty(NUM_DISAGREEMENTS)
    public int getDisagreements() {
        return num_disagreements;
    }

    @JsonProperty(HAS_AGREED)
    public boolean hasAgreed() {
        return has_agreed;
    }

    @JsonProperty(HAS_DISAGREED)
    public boolean hasDisagreed() {
        return has_disagreed;
    }

    /**
     * With NON_NULL, a review without scores is written with no "scores" key at all instead of
     * "scores": null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("scores")
    @CheckForNull
    public GuyScores getScores() {
        return mScores;
    }

    @JsonProperty(OVERALL)
    public String getOverallScore() {
        return overall;
    }

    /**
     * Excluded from JSON because it is computed on each call from the overall field rather than
     * stored.
     */
    @JsonIgnore
    @CheckForNull
    public String getReadableOverall() {
        return GuyScores.toReadableScore(overall, false);
    }
    
    @JsonProperty(IS_CREATOR)
    public boolean isCreator() {
        return is_creator;
    }

    /**
     * Returns a copy so the stored array cannot be modified, and the key is left out of the output
     * when the array is null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(BEST_QUALITIES)
    public String[] getBestQualities() {
        return best_qualities != null ? best_qualities.clone() : null;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(WORST_QUALITIES)
    public String[] getWorstQualities() {
        return worst_qualities != null ? worst_qualities.clone() : null;
    }

    @JsonProperty(SUMMARY)
    public String getSummary() {
        return summary;
    }

    /**
     * Returns the score of this review for the given category, or null if the
     * review has no scores.
     */
    @JsonIgnore
    @CheckForNull
    public String getReviewScoreForCategory(@Nonnull ScoreCategory category) {
        // Returns null when the review has no scores instead of throwing.
        return mScores != null ? mScores.getScoreForCategory(category) : null;
    }
    
}
