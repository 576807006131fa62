/*
 * Immutable Facebook album model that Jackson builds through the annotated constructor from the
 * JSON keys object_id, name, type and cover_object_id. The @Key annotations name the same keys for
 * the Google HTTP client parser. The type text becomes an AlbumType through forValue, and
 * AlbumType's toString supplies the lower-case text when the album is written back.
 */
package com.obreren.android.api.facebook.model.photo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.api.client.util.Key;
import com.obreren.android.api.facebook.model.FacebookObject;

import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Represents a FB Photos Album
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookAlbum extends FacebookObject {
    
    // JSON fields definition
    protected static final String NAME = "name";
    protected static final String TYPE = "type";
    protected static final String COVER_ID = "cover_object_id";
    
    /**
     * This enum defines the known FB album types.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public enum AlbumType {
        PROFILE("profile"),
        MOBILE("mobile"),
        NORMAL("normal"),
        WALL("wall"),
        FRIENDS_WALLS("friends_walls"),
        /**
         * forValue maps only the literal text "unknown" to this constant; any unrecognized type
         * text yields null, not UNKNOWN.
         */
        UNKNOWN("unknown");
        
        private final String mType;
        
        AlbumType(@Nonnull String type) {
            mType = type;
        }
        
        @Override
        @JsonValue
        public String toString() {
            return mType;
        }
        
        /**
         * Parses a string and returns the associated value if exists, otherwise null.
         * This is not case-sensitive.
         * 
         * This simply calls the valueOf method
         */
        @JsonCreator
        @CheckForNull
        public static AlbumType forValue(@Nullable String value) {
            // Matching is by constant name: "friends_walls" becomes FRIENDS_WALLS and matches,
            // "Mobile" becomes MOBILE, and "app" makes valueOf throw, so null is returned.
            // Locale.US keeps the upper-casing independent of the device locale.
            if (value != null) {
                try {
                    // Enum constant names are upper case
                    return AlbumType.valueOf(value.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    // Do nothing, null is returned if not valid
                }
            }
            return null;
        }
        
    }
    
    @Key(NAME)
    private final String name;
    @Key(TYPE)
    private final AlbumType type;
    @Key(COVER_ID)
    private final String coverId;
    
    /**
     * Public constructor
     */
    public FacebookAlbum(@JsonProperty("object_id") String albumId,
                         @JsonProperty(NAME) String albumName,
                         @JsonProperty(TYPE) AlbumType albumType,
                         @JsonProperty(COVER_ID) String coverId) {
        // The album id is read from "object_id" and stored by the superclass.
        super(albumId);
        this.name = albumName;
        this.type = albumType;
        this.coverId = coverId;
    }
    
    @JsonProperty(NAME)
    public String getName() {
        return name;
    }
    
    /**
     * NON_NULL drops the type key when it is null, as for rows from FQL_MY_PROFILE_PICS_ALBUM,
     * whose query does not select type.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL) 
    @JsonProperty(TYPE)
    public AlbumType getType() {
        return type;
    }
    
    @JsonProperty(COVER_ID)
    public String getCoverId() {
        return coverId;
    }

}
