/*
 * Describes one item to share: its kind, a participant count, display texts such as message,
 * subject, title, link and tweet, and two string maps of actions and properties. Instances come
 * either from ShareItemBuilder, whose fields the first constructor reads, or from JSON through the
 * Jackson creator constructor; both turn the maps into ImmutableMap copies, so later edits to a
 * caller's map don't reach the item. The getters drive serialization and, apart from kind, omit
 * null values, while the two maps can also be rendered as JSON text. The nested enums convert
 * share kinds and transport types to and from their wire strings and carry a separate tracking
 * label.
 */
package com.obreren.android.api.model.share;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.util.Key;
import com.google.common.collect.ImmutableMap;
import com.obreren.android.api.model.LuluModel;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.json.JSONObject;

/**
 * Represents a {@link ShareItem} object
 * Immutable. Thread safety is guaranteed using class initialization
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareItem extends LuluModel {

    // ShareItem fields
    private static final String ID = "id";
    /**
     * Package-private, unlike most keys here, so other classes in this package can use these three
     * names.
     */
    static final String NUMBER_OF_PARTICIPANTS = "number_of_participants";
    static final String KIND = "kind";
    static final String FB_UIDS = "fb_uids";
    private static final String OBJECT_ID = "object_id";
    private static final String MESSAGE = "message";
    private static final String SUBJECT = "subject";
    private static final String BODY = "body";
    private static final String TITLE = "title";
    private static final String NAME = "name";
    private static final String LINK = "link";
    private static final String PICTURE = "picture";
    private static final String SOURCE = "source";
    private static final String CAPTION = "caption";
    private static final String DESCRIPTION = "description";
    private static final String REF = "ref";
    private static final String ACTIONS = "actions";
    private static final String PROPERTIES = "properties";
    private static final String TWEET = "tweet";

    @Key(ID)
    private final String id;

    /**
     * Kept as text; the builder turns an int into it and maps 0 to null, so a zero count is left
     * out of the JSON.
     */
    @Key(NUMBER_OF_PARTICIPANTS)
    private final String numberOfParticipants;

    /**
     * Written even when null, because getKind has no NON_NULL rule; when read from JSON it is set
     * through ShareKind.forValue.
     */
    @Key(KIND)
    private final ShareKind kind;

    // Properties

    @Key(OBJECT_ID)
    private final String objectId;

    @Key(MESSAGE)
    private final String message;

    @Key(SUBJECT)
    private final String subject;

    @Key(BODY)
    private final String body;

    @Key(TITLE)
    private final String title;

    @Key(NAME)
    private final String name;

    @Key(LINK)
    private final String link;

    @Key(PICTURE)
    private final String picture;

    @Key(SOURCE)
    private final String source;

    @Key(CAPTION)
    private final String caption;

    @Key(DESCRIPTION)
    private final String description;

    @Key(REF)
    private final String ref;

    /**
     * Both maps are held as ImmutableMap copies, so the getters can hand them out without copying
     * again.
     */
    @Key(ACTIONS)
    private final ImmutableMap<String, String> actions;

    @Key(TWEET)
    private final String tweet;
    
    @Key(PROPERTIES)
    private final ImmutableMap<String, String> properties;
    
    /**
     * Called by ShareItemBuilder.build() and reads the builder's package-private fields; only the
     * maps are copied, so changing the builder's maps afterwards doesn't alter this item.
     */
    public ShareItem(@Nonnull ShareItemBuilder builder) {
        this.numberOfParticipants = builder.numberOfParticipants;
        this.kind = builder.kind;
        this.id = builder.id;
        this.objectId = builder.objectId;
        this.message = builder.message;
        this.subject = builder.subject;
        this.body = builder.body;
        this.title = builder.title;
        this.name = builder.name;
        this.link = builder.link;
        this.picture = builder.picture;
        this.source = builder.source;
        this.caption = builder.caption;
        this.description = builder.description;
        this.ref = builder.ref;
        // ImmutableMap.copyOf throws NullPointerException on a null key or value, so such a map
        // fails construction; a null map itself simply stays null.
        this.properties = (builder.properties != null) ? ImmutableMap.copyOf(builder.properties) : null;
        this.actions = (builder.actions != null) ? ImmutableMap.copyOf(builder.actions) : null;
        this.tweet = builder.tweet;
    }

    @JsonCreator
    public ShareItem(@JsonProperty(ID) String id,
            @JsonProperty(NUMBER_OF_PARTICIPANTS) String numberOfParticipants,
            @JsonProperty(KIND) ShareKind kind,
            @JsonProperty(FB_UIDS) List<String> uids,
            @JsonProperty(OBJECT_ID) String objectId,
            @JsonProperty(MESSAGE) String message,
            @JsonProperty(SUBJECT) String subject,
            @JsonProperty(BODY) String body,
            @JsonProperty(TITLE) String title,
            @JsonProperty(NAME) String name,
            @JsonProperty(LINK) String link,
            @JsonProperty(PICTURE) String picture,
            @JsonProperty(SOURCE) String source,
            @JsonProperty(CAPTION) String caption,
            @JsonProperty(DESCRIPTION) String description,
            @JsonProperty(REF) String ref,
            @JsonProperty(PROPERTIES) Map<String, String> properties,
            @JsonProperty(ACTIONS) Map<String, String> actions,
            @JsonProperty(TWEET) String tweet
            ) {
        // fb_uids is accepted but not stored
        this.id = id;
        this.numberOfParticipants = numberOfParticipants;
        this.kind = kind;
        this.objectId = objectId;
        this.message = message;
        this.subject = subject;
        this.body = body;
        this.title = title;
        this.name = name;
        this.link = link;
        this.picture = picture;
        this.source = source;
        this.caption = caption;
        this.description = description;
        this.ref = ref;
        // Same copy rule as the builder path: null maps stay null, present ones become immutable
        // snapshots of the parsed maps.
        this.properties = (properties != null) ? ImmutableMap.copyOf(properties) : null;
        this.actions = (actions != null) ? ImmutableMap.copyOf(actions) : null;
        this.tweet = tweet;
    }

    /**
     * Getters marked NON_NULL are left out of the written JSON when their field is null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(ID)
    public String getId() { return id; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(NUMBER_OF_PARTICIPANTS)
    public String getNumberOfParticipants() { return numberOfParticipants; }

    @JsonProperty(KIND)
    public ShareKind getKind() { return kind; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(OBJECT_ID)
    public String getObjectId() { return objectId; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(MESSAGE)
    public String getMessage() { return message; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(SUBJECT)
    public String getSubject() { return subject; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(BODY)
    public String getBody() { return body; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(TITLE)
    public String getTitle() { return title; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(NAME)
    public String getName() { return name; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(LINK)
    public String getLink() { return link; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(PICTURE)
    public String getPicture() { return picture; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(SOURCE)
    public String getSource() { return source; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(CAPTION)
    public String getCaption() { return caption; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(DESCRIPTION)
    public String getDescription() { return description; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(REF)
    public String getRef() { return ref; }

    /**
     * Returns the stored map itself, which callers can't modify.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(PROPERTIES)
    public ImmutableMap<String, String> getProperties() { return properties; }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(ACTIONS)
    public ImmutableMap<String, String> getActions() { return actions; }

    @JsonIgnore
    @CheckForNull
    public String getActionsString() {
        try {
            return (actions != null) ? new JSONObject(actions).toString() : null;
        } catch (NullPointerException npe) {
            // A NullPointerException while building the text is logged and answered with null, the
            // same result as having no actions, so callers test for null in both cases.
            LogUtils.logException(npe);
            return null;
        }
    }

    @JsonIgnore
    @CheckForNull
    public String getPropertiesString() {
        try {
            return (properties != null) ? new JSONObject(properties).toString() : null;
        } catch (NullPointerException npe) {
            LogUtils.logException(npe);
            return null;
        }
    }
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(TWEET)
    public String getTweet() { return tweet; }

    /**
     * The different kinds of share items
     */
    public enum ShareKind {
        /**
         * Each constant has a wire value used in JSON and a separate human-readable tracking name.
         */
        DEAR_DUDE("deardude", "Dear Dude"),
        SEX_ED("sexed", "SexEd"),
        TOP_LIST("toplist", "TopList"),
        DEAR_LULU("dearlulu", "Dear Lulu"),
        DEAR_LULU_POLL("dearlulu-poll", "Dear Lulu Poll"),
        GUY("guy", "Guy Profile"),
        GUY_INVITATION("guy_invitation", "Invitation Guys"),
        INVITATION("invitation", "Invitation"),
        REVIEW("review", "Review (personal)"),
        REVIEW_REQUEST("review_request", "Ask for the dirt"),
        SHARE_STATS("share_stats", "Share Stats");
        
        private final String mValue;
        private final String mTrackingName;

        private ShareKind(String kind, String trackingName) { 
            mValue = kind; 
            mTrackingName = trackingName;
        }

        @JsonValue
        public String getValue() { return mValue; }

        /**
         * Matches the wire string exactly and case-sensitively, with a branch for every constant's
         * value. Null or an unknown string, such as DearDude or sexed with a trailing space,
         * returns null instead of throwing.
         */
        @JsonCreator
        public static ShareKind forValue(String type) {
            ShareKind st = null;
            if (type != null) {
                if (type.equals("deardude")) {
                    st = DEAR_DUDE;
                } else if (type.equals("guy")) {
                    st = GUY;
                } else if (type.equals("guy_invitation")) {
                    st = GUY_INVITATION;
                } else if (type.equals("invitation")) {
                    st = INVITATION;
                } else if (type.equals("review")) {
                    st = REVIEW;
                } else if (type.equals("review_request")) {
                    st = REVIEW_REQUEST;
                } else if (type.equals("sexed")) {
                    st = SEX_ED;
                } else if (type.equals("toplist")) {
                    st = TOP_LIST;
                } else if (type.equals("dearlulu")) {
                    st = DEAR_LULU;
                } else if (type.equals("dearlulu-poll")) {
                    st = DEAR_LULU_POLL;
                }  else if (type.equals("share_stats")) {
                    st = SHARE_STATS;
                }
            }
            return st;
        }
        
        /**
         * Label distinct from the wire value, e.g. TOP_LIST is toplist on the wire but TopList
         * here.
         */
        public String getTrackingName() {return mTrackingName;}
    }

    /**
     * The different transport types a share item can use.
     */
    public enum TransportType {
        /**
         * Unlike ShareKind, each wire value here is the lowercase constant name, which forValue
         * relies on.
         */
        EMAIL("email", "Email"),
        FB_FEED("fb_feed", "Facebook"),
        GOOGLE_PLUS("google_plus", "Google Plus"),
        SMS("sms", "SMS"),
        TWITTER("twitter", "Twitter"),
        LULU("lulu", "On Lulu"),
        GENERIC("generic", "Share");
        
        private final String mValue;
        private final String mTrackingName;

        private TransportType(String kind, String trackingName) { 
            mValue = kind; 
            mTrackingName = trackingName;
        }

        @JsonValue
        public String getValue() { return mValue; }

        @JsonCreator
        @CheckForNull
        public static TransportType forValue(@Nullable String type) {
            if (type != null) {
                try {
                    // Looks the constant up by name after upper-casing, so fb_feed and FB_Feed
                    // both give FB_FEED. Locale.US keeps the mapping fixed; under a Turkish
                    // default locale twitter would become TWİTTER and match nothing.
                    return valueOf(type.toUpperCase(Locale.US));
                } catch (IllegalArgumentException iae) {}
            }
            // Null input, or a name valueOf rejects, ends here with null; the
            // IllegalArgumentException from valueOf is dropped.
            return null;
        }
        
        public String getTrackingName() {return mTrackingName;}
    }

}
