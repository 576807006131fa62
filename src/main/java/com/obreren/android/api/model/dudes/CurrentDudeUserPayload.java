/*
 * Builds the request body for updating the current male user: relationship status, location, four
 * lists of things and notification settings. Instances come either from Jackson through the public
 * creator or from the nested builder, whose build call forwards its fields to that same creator.
 * Each list is copied into an ImmutableList when given and kept null when not. Because every
 * getter is marked NON_NULL, only fields that were set appear in the serialized JSON. Location is
 * handed to the CurrentUserPayload base.
 */
package com.obreren.android.api.model.dudes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.user.CurrentUserPayload;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * The request payload for updating the current (male) user.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class CurrentDudeUserPayload extends CurrentUserPayload {
    // Additional API fields
    protected static final String RELATIONSHIP_STATUS = "relationship_status";
    protected static final String BEST_THINGS = "best_things";
    protected static final String WORST_THINGS = "worst_things";
    protected static final String TURN_ONS = "turn_ons";
    protected static final String TURN_OFFS = "turn_offs";
    protected static final String NOTIFICATION_SETTINGS = "notification_settings";

    @Key(RELATIONSHIP_STATUS) private final String mStatus;
    /**
     * Null means the list was not supplied, and the key is then left out of output. An empty list
     * is kept and written as [].
     */
    @Key(BEST_THINGS) private final ImmutableList<String> mBestThings;
    @Key(WORST_THINGS) private final ImmutableList<String> mWorstThings;
    @Key(TURN_ONS) private final ImmutableList<String> mTurnOns;
    @Key(TURN_OFFS) private final ImmutableList<String> mTurnOffs;
    @Key(NOTIFICATION_SETTINGS) private final DudeNotifications mNotifications;

    @JsonCreator
    public CurrentDudeUserPayload(
            @JsonProperty(RELATIONSHIP_STATUS) String status,
            @JsonProperty("location") LocationModel location,
            @JsonProperty(BEST_THINGS) List<String> bestThings,
            @JsonProperty(WORST_THINGS) List<String> worstThings,
            @JsonProperty(TURN_ONS) List<String> turnOns,
            @JsonProperty(TURN_OFFS) List<String> turnOffs,
            @JsonProperty(NOTIFICATION_SETTINGS) DudeNotifications notifications
            ) {
        super(location);
        mStatus = status;
        // copyOf takes a snapshot, so later edits by the caller or the builder do not change the
        // payload. A null element in the list makes it throw NullPointerException.
        mBestThings = (bestThings != null) ?
                ImmutableList.copyOf(bestThings) : null;
        mWorstThings = (worstThings != null) ?
                ImmutableList.copyOf(worstThings) : null;
        mTurnOns = (turnOns != null) ?
                ImmutableList.copyOf(turnOns) : null;
        mTurnOffs = (turnOffs != null) ?
                ImmutableList.copyOf(turnOffs) : null;
        mNotifications = notifications;
    }

    /**
     * Called only from build(). It reads the builder's fields as they stand at that moment, and
     * the copies made by the main constructor keep later builder changes from affecting the built
     * payload.
     */
    private CurrentDudeUserPayload(@Nonnull CurrentDudeUserPayloadBuilder builder) {
        this(builder.status,
                builder.location,
                builder.bestThings,
                builder.worstThings,
                builder.turnOns,
                builder.turnOffs,
                builder.notifications);
    }

    /**
     * NON_NULL drops the key from the JSON when no status was given, so an unset field is not sent
     * as null; the other getters below follow the same rule.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(RELATIONSHIP_STATUS)
    @CheckForNull
    public String getStatus() {
        return mStatus;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(BEST_THINGS)
    @CheckForNull
    public ImmutableList<String> getBestThings() {
        return mBestThings;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(WORST_THINGS)
    @CheckForNull
    public ImmutableList<String> getWorstThings() {
        return mWorstThings;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(TURN_ONS)
    @CheckForNull
    public ImmutableList<String> getTurnOns() {
        return mTurnOns;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(TURN_OFFS)
    @CheckForNull
    public ImmutableList<String> getTurnOffs() {
        return mTurnOffs;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(NOTIFICATION_SETTINGS)
    @CheckForNull
    public DudeNotifications getNotifications() {
        return mNotifications;
    }

    /**
     * Builder for {@link CurrentDudeUserPayload}.
     */
    @NotThreadSafe
    public static final class CurrentDudeUserPayloadBuilder {
        /**
         * The setters write plain fields with no synchronization, so a builder should stay on one
         * thread. A setter that is never called leaves its field null, and the payload then omits
         * that key.
         */
        String status;
        @CheckForNull
        LocationModel location;
        @CheckForNull
        List<String> bestThings;
        @CheckForNull
        List<String> worstThings;
        @CheckForNull
        List<String> turnOns;
        @CheckForNull
        List<String> turnOffs;
        @CheckForNull
        DudeNotifications notifications;

        public CurrentDudeUserPayloadBuilder status(@Nonnull String status) {
            this.status = status;
            return this;
        }

        public CurrentDudeUserPayloadBuilder location(@Nonnull LocationModel location) {
            this.location = location;
            return this;
        }

        /**
         * The caller's list is stored by reference and copied only at build(), so changing the
         * list between this call and build() changes what is sent.
         */
        public CurrentDudeUserPayloadBuilder bestThings(@Nullable List<String> bestThings) {
            this.bestThings = bestThings;
            return this;
        }

        public CurrentDudeUserPayloadBuilder worstThings(@Nullable List<String> worstThings) {
            this.worstThings = worstThings;
            return this;
        }

        public CurrentDudeUserPayloadBuilder turnOns(@Nullable List<String> turnOns) {
            this.turnOns = turnOns;
            return this;
        }

        public CurrentDudeUserPayloadBuilder turnOffs(@Nullable List<String> turnOffs) {
            this.turnOffs = turnOffs;
            return this;
        }

        /**
         * Passing null clears any settings given earlier, so the key is left out of the payload.
         */
        public CurrentDudeUserPayloadBuilder notifications(@Nullable DudeNotifications notifications) {
            this.notifications = notifications;
            return this;
        }

        /**
         * Each call creates a new payload from the current field values, so the builder can be
         * changed and reused for another build.
         */
        @Nonnull
        public CurrentDudeUserPayload build() {
            return new CurrentDudeUserPayload(this);
        }
    }
}
