package com.obreren.android.api.model.wikidate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Enumerator representing possible relationships a guy can have with an user.
 *
 */
@Immutable
public enum GuyRelationship {
    EX("ex", "Ex-Boyfriend"),
    CRUSH("crush", "Crush"),
    TOGETHER("together", "Together"),
    HOOKEDUP("hookedup", "Hooked Up"),
    FRIEND("friend", "Friend"),
    RELATIVE("relative", "Relative");

    // Relationship in the format used for API's communication
    private final String mValue;
    private final String mTrackingName;

    /**
     * Private Constructor
     *
     * @param value relationship in the format used for API's communication
     * @param trackingName relationship in tracking format
     */
    GuyRelationship(@Nonnull final String value, @Nonnull final String trackingName) {
        this.mValue = value;
        this.mTrackingName = trackingName;
    }

    /**
     * Gets the relationship string value.
     *
     * @return the relationship string value.
     */
    @JsonValue
    public @Nonnull String getValue() {
        // @JsonValue makes Jackson write each constant as this value, e.g. CRUSH as "crush", not
        // as the constant name.
        return this.mValue;
    }

    /**
     * Gets the relationship in tracking format.
     *
     * @return the relationship tracking-format value.
     */
    @JsonIgnore
    public @Nonnull String getTrackingName() {
        return this.mTrackingName;
    }

    /**
     * Gets the relationship corresponding to the string value.
     *
     * @param type relationship string value.
     * @return the relationship as an enum.
     */
    @JsonCreator
    public static GuyRelationship forValue(@Nonnull final String type) {

        // Matching is exact and case-sensitive; an unknown string gives null rather than an
        // exception, and a null type throws NullPointerException. A new constant needs its own
        // branch here, otherwise it reads back as null.
        return (type.equals(GuyRelationship.EX.getValue())) ? GuyRelationship.EX
                : type.equals(GuyRelationship.CRUSH.getValue()) ? GuyRelationship.CRUSH
                : type.equals(GuyRelationship.TOGETHER.getValue()) ? GuyRelationship.TOGETHER
                : type.equals(GuyRelationship.HOOKEDUP.getValue()) ? GuyRelationship.HOOKEDUP
                : type.equals(GuyRelationship.FRIEND.getValue()) ? GuyRelationship.FRIEND
                : type.equals(GuyRelationship.RELATIVE.getValue()) ? GuyRelationship.RELATIVE : null;
    }

}
