/*
 * Holds one share record read from JSON: its id, the guy, review and user ids, a deardude_qa_id, a
 * creation date, a message, and two enums for its kind and transport. Jackson builds it through
 * the single creator constructor and writes it back through the getters, with the NON_NULL getters
 * dropping absent ids and transport. The date is cloned on the way in and on the way out, since
 * Date is mutable, so holders of the original or of a returned copy can't change the stored value.
 * The nested enums convert kind and transport to and from their wire strings.
 */
package com.obreren.android.api.model.share;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import java.util.Date;

import javax.annotation.concurrent.Immutable;

/**
 * Represents a Shareable
 * Immutable. Thread safety is guaranteed using class initialization
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class Shareable extends LuluModel {

    /**
     * Protected, unlike the other keys, so subclasses can use these names.
     */
    protected static final String KIND = "kind";
    protected static final String TRANSPORT = "transport";
    protected static final String DEARDUDE_QA_ID = "deardude_qa_id";

    private static final String ID = "id";
    private static final String CREATED_ON = "created_on";
    private static final String GUY_ID = "guy_id";
    private static final String REVIEW_ID = "review_id";
    private static final String MESSAGE = "message";
    private static final String USER_ID = "user_id";

    @Key(ID)
    private final String id;

    @Key(CREATED_ON)
    private final Date created_on;

    @Key(DEARDUDE_QA_ID)
    private final String deardude_qa_id;

    @Key(KIND)
    private final ShareableKind kind;

    @Key(GUY_ID)
    private final String guy_id;

    @Key(REVIEW_ID)
    private final String review_id;

    @Key(USER_ID)
    private final String user_id;

    @Key(MESSAGE)
    private final String message;

    @Key(TRANSPORT)
    private final TransportKind transportKind;

    @JsonCreator
    public Shareable(@JsonProperty(ID) String id,
            @JsonProperty(CREATED_ON) Date created_on, 
            @JsonProperty(DEARDUDE_QA_ID) String deardude_qa_id,
            @JsonProperty(KIND) ShareableKind kind,
            @JsonProperty(GUY_ID) String guy_id,
            @JsonProperty(REVIEW_ID) String review_id,
            @JsonProperty(MESSAGE) String message,
            @JsonProperty(USER_ID) String user_id,
            @JsonProperty(TRANSPORT) TransportKind transportKind
            ) {
        this.id = id;
        // The stored value is a private clone, so the caller can change its own Date later without
        // affecting this object.
        this.created_on = (created_on != null) ? (Date) created_on.clone() : null;
        this.deardude_qa_id = deardude_qa_id;
        this.kind = kind;
        this.guy_id = guy_id;
        this.review_id = review_id;
        this.user_id = user_id;
        this.message = message;
        this.transportKind = transportKind;
    }

    /**
     * The id, kind, user id and message getters have no NON_NULL rule, so their null values are
     * written as JSON null.
     */
    @JsonProperty(ID)
    public String getId() { return id; }

    @JsonProperty(CREATED_ON)
    public Date getCreated_on() { return (created_on != null) ? (Date) created_on.clone() : null; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(DEARDUDE_QA_ID)
    public String getDeardudeQA_id() { return deardude_qa_id; }

    @JsonProperty(KIND)
    public ShareableKind getKind() { return kind; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(GUY_ID)
    public String getGuyId() { return guy_id; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(REVIEW_ID)
    public String getReview_id() { return review_id; }

    @JsonProperty(USER_ID)
    public String getUser_id() { return user_id; }

    @JsonProperty(MESSAGE)
    public String getMessage() { return message; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(TRANSPORT)
    public TransportKind getTransportKind() { return transportKind; }

    /**
     * Enum representing current types of transport kind supported
     */
    public enum TransportKind {
        /**
         * Wire value first, tracking label second.
         */
        SMS("sms", "SMS"),
        FB_MESSAGE("fb_message", "Private Facebook Message"),
        LULU("lulu", "On Lulu");
        
        private final String mValue;
        private final String mTrackingName;

        private TransportKind(String kind, String trackingName) {
            mValue = kind;
            mTrackingName = trackingName;
        }

        @JsonValue
        public String getValue() {
            return mValue;
        }
        
        public String getTrackingName() {
            return mTrackingName;
        }

        @JsonCreator
        public static TransportKind forValue(String value) {
            // A null value defaults to SMS rather than null, while an unknown string such as
            // email, or SMS in upper case, returns null; matching is exact and case-sensitive.
            return (value == null) ? SMS :
                (value.equals("sms")) ? SMS :
                    (value.equals("fb_message")) ? FB_MESSAGE :
                        (value.equals("lulu")) ? LULU :
                            null;
        }

    }

    /**
     * The different types of Shareable kind
     */
    public enum ShareableKind {
        SHARE("share"),
        RECOMMENDATION("recommendation"),
        REVIEW_REQUEST("review_request");

        private final String mValue;

        private ShareableKind(String kind) {
            mValue = kind; 
        }

        @JsonValue
        public String getValue() {
            return mValue;
        }

        @JsonCreator
        public static ShareableKind forValue(String type) {
            // Exact, case-sensitive match against the three wire values; null or any other string
            // returns null.
            ShareableKind st = null;
            if (type != null) {
                if (type.equals("share")) {
                    st = SHARE;
                } else if (type.equals("recommendation")) {
                    st = RECOMMENDATION;
                } else if (type.equals("review_request")) {
                    st = REVIEW_REQUEST;
                }
            }
            return st;
        }
    }
}
