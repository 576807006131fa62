/*
 * Lists the two ways a user can react to a review, agreement or disagreement. Jackson writes each
 * constant as its lowercase string and reads it back through forValue, and fromBoolean maps a flag
 * onto the two constants.
 */
package com.obreren.android.api.model.wikidate.review;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Enum class to represent possible values for a <i>agreement / disagreement with
 * this review</i> .
 *
 */
public enum GuyReviewKind {
    
    AGREEMENT("agreement"),
    DISAGREEMENT("disagreement");
    
    private final String mValue;
    
    private GuyReviewKind(@Nonnull String value) {
        mValue = value;
    }
    
    @JsonValue
    @Nonnull
    public String getValue() {
        return mValue;
    }
    
    /**
     * Matching is exact and case-sensitive, so any other string, such as "Agreement", yields null.
     */
    @JsonCreator
    @CheckForNull
    public static GuyReviewKind forValue(String type) {
        return type.equals("agreement") ? GuyReviewKind.AGREEMENT :
                type.equals("disagreement") ? GuyReviewKind.DISAGREEMENT :
                    null;
    }
    
    /**
     * Maps true to AGREEMENT and false to DISAGREEMENT, so unlike forValue it never returns null.
     */
    public static GuyReviewKind fromBoolean(boolean isAgreement) {
        return isAgreement ? AGREEMENT : DISAGREEMENT;
    }

}
