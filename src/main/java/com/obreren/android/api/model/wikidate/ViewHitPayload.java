package com.obreren.android.api.model.wikidate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * Pojo Class that represents the payload to pass to increase the view count of the
 * given object.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@Immutable
public class ViewHitPayload extends LuluModel {

    // Property to be passed with the request
    public static final String OBJECT_ID = "object_id";
    /**
     * KIND uses the same "kind" key as ReportAbusePayload but takes HitKind values.
     */
    public static final String KIND = "kind";

    @Key(OBJECT_ID) private final String objectId;
    /**
     * kind is null when the JSON value is neither "guy" nor "guy_profile", because
     * HitKind.forValue never throws.
     */
    @Key(KIND) private final HitKind kind;

    /**
     * Constructor method.
     *
     * @param object_id the id of the object viewed
     * @param kind the kind of object viewed
     */
    @JsonCreator
    public ViewHitPayload(
            @JsonProperty(OBJECT_ID) final String object_id,
            @JsonProperty(KIND) final HitKind kind) {
        super();

        objectId = object_id;
        this.kind = kind;
    }

    /**
     * @return the id of the object viewed
     */
    @JsonProperty(OBJECT_ID)
    public String getObjectId() {
        return objectId;
    }

    /**
     * @return the kind of the object viewed
     */
    @JsonProperty(KIND)
    public HitKind getKind() {
        return kind;
    }

    /**
     * Enum for represent the kind of the viewed Object
     */
    public static enum HitKind {

        /** kind of viewed Object */
        GUY("guy"),
        /** kind of viewed Object */
        GUY_PROFILE("guy_profile");

        // the real value
        private final String mValue;

        /**
         * Private constructor
         *
         * @param value the real value
         */
        private HitKind(final String value) {
            this.mValue = value;
        }

        /**
         * @return the real string value
         */
        @JsonValue
        public String getValue() {
            // @JsonValue writes the lowercase value, e.g. GUY_PROFILE as "guy_profile", and
            // forValue reads it back; both must stay in step for a round trip.
            return mValue;
        }

        /**
         * 'guy' and 'guy_profile' kinds are accepted
         *
         * @param value the value of the kind to check
         * @return the object kind of the value, or null otherwise
         */
        @JsonCreator
        public static @CheckForNull HitKind forValue(@CheckForNull final String value) {
            // Starting from null lets a null input or any unmatched string fall through; matching
            // is exact and case-sensitive, so "GUY" also gives null.
            HitKind kind = null;
            if (value != null) {
                if (value.equals(GUY.getValue())) {
                    kind = GUY;
                } else if (value.equals(GUY_PROFILE.getValue())) {
                    kind = GUY_PROFILE;
                }
            }
            return kind;
        }
    }

}
