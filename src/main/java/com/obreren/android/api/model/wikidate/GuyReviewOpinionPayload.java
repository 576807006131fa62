package com.obreren.android.api.model.wikidate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.wikidate.review.GuyReviewKind;

import javax.annotation.concurrent.Immutable;

/**
 * Class representing the payload for a guy's review opinion.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class GuyReviewOpinionPayload extends LuluModel {

    private static final String REVIEW_KIND = "kind";
    @Key(REVIEW_KIND) private final GuyReviewKind mReviewKind;

    /**
     * Constructor method.
     *
     * @param reviewKind enum indicating the review's kind.
     */
    @JsonCreator
    public GuyReviewOpinionPayload(@JsonProperty(REVIEW_KIND) final GuyReviewKind reviewKind) {
        super();

        mReviewKind = reviewKind;
    }

    /**
     * Constructor method.
     *
     * @param isAgreement boolean indicating whether the agreement is positive or negative.
     */
    @JsonIgnore
    public GuyReviewOpinionPayload(final boolean isAgreement) {
        super();

        // @JsonIgnore keeps Jackson from using this constructor, so deserialisation always goes
        // through the GuyReviewKind one.
        mReviewKind = GuyReviewKind.fromBoolean(isAgreement);
    }

    /**
     * Gets the review kind.
     *
     * @return the review kind.
     */
    @JsonProperty(REVIEW_KIND)
    public GuyReviewKind getReviewKind() {
        return mReviewKind;
    }

    /**
     * Checks whether it is a positive agreement or not.
     *
     * @return whether it is a positive agreement or not.
     */
    @JsonIgnore
    public boolean isAgreement() {
        // Calling equals on the constant means a null kind is handled; any kind other than
        // AGREEMENT, including null, gives false.
        return GuyReviewKind.AGREEMENT.equals(mReviewKind);
    }
}
