package com.obreren.android.api.model.wikidate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Pojo Class that represents the properties of the Payload to pass to report
 * abusive images
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@Immutable
public class ReportAbusePayload extends LuluModel {
    /** Property representing the id of the object to report */
    public static final String OBJECT_ID = "object_id";
    /** Property representing the kind of the object to report */
    public static final String KIND = "kind";

    @Key(OBJECT_ID) private final String objectId;
    @Key(KIND) private final ReportObjectKind kind;

    /**
     * Constructor
     *
     * @param object_id the id of the object to report
     * @param kind the kind of object to report
     */
    @JsonCreator
    public ReportAbusePayload(
            @JsonProperty(OBJECT_ID) @Nonnull final String object_id,
            @JsonProperty(KIND) final ReportObjectKind kind) {
        super();

        objectId = object_id;
        this.kind = kind;
    }

    /**
     * @return the id of the object reported
     */
    @JsonProperty(OBJECT_ID)
    public String getObjectId() {
        return objectId;
    }

    /**
     * @return the kind of the object reported
     */
    @JsonProperty(KIND)
    public ReportObjectKind getKind() {
        return kind;
    }

    /**
     * GUY_IMAGE, written as "guy_image", is the only kind; a new constant also needs a match in
     * forValue, otherwise it reads back as null.
     */
    public static enum ReportObjectKind {

        /** kind of Reported Object */
        GUY_IMAGE("guy_image");

        // the real value
        private final String mValue;

        /**
         * Private constructor
         *
         * @param value the real value
         */
        private ReportObjectKind(final String value) {
            this.mValue = value;
        }

        /**
         * @return the real string value
         */
        @JsonValue
        public String getValue() {
            return mValue;
        }

        /**
         * Only 'guy_image' is accepted, so we simply check for it
         *
         * @param type the value of the kind to check
         * @return the object kind of the value, or null otherwise
         */
        @JsonCreator
        public static @CheckForNull ReportObjectKind forValue(@CheckForNull final String type) {
            // Null and any other string, including "GUY_IMAGE", map to null rather than throwing;
            // the comparison is exact.
            return type != null && type.equals(GUY_IMAGE.getValue()) ? GUY_IMAGE : null;
        }
    }
}
