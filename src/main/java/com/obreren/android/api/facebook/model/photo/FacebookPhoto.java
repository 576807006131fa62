package com.obreren.android.api.facebook.model.photo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.facebook.model.FacebookModel;
import com.obreren.android.api.model.image.Picture;

import javax.annotation.concurrent.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookPhoto extends FacebookModel implements Picture {
    
    // JSON fields definition
    private static final String PHOTO_ID = "photo_id";
    private static final String SRC_URL = "src";
    private static final String SIZE = "size";
    
    /**
     * This enum defines the known sizes of the FB photos.
     */
    public enum PhotoSize {
        /**
         * Enum names cannot start with a digit, hence the leading underscore. The string value,
         * not the name, is what goes into the FQL size filter.
         */
        @Deprecated _75x75("75X75"),
        _130X130("130X130"),
        @Deprecated _180X180("180X180"),
        _320X320("320X320"),
        _480X480("480X480"),
        _720X720("720X720"),
        _960X960("960X960");
        
        private final String mSize;

        /**
         * Private constructor to initialize the enumeration and to compose the
         * parameter for the URL
         * @param sizeKey   the size value used in the queries
         */
        private PhotoSize(String sizeKey) {
            mSize = sizeKey;
        }

        /**
         * Returns the size key used in the size = '...' clauses, e.g. _320X320 gives "320X320".
         */
        @Override
        public String toString() {
            return mSize;
        }
    }
    
    @Key(PHOTO_ID)
    private final String mPhotoId;
    @Key(SRC_URL)
    private final String mSourceUrl;

    /**
     * Public constructor
     * @param photoId   the id of the photo
     * @param sourceUrl the full source URL of the photo
     */
    public FacebookPhoto(
            @JsonProperty(PHOTO_ID) String photoId,
            @JsonProperty(SRC_URL) String sourceUrl) {
        // Either value is null when the row lacks that column; no check is made here.
        this.mPhotoId = photoId;
        this.mSourceUrl = sourceUrl;
    }

    @JsonProperty(PHOTO_ID)
    public String getPhotoId() {
        return mPhotoId;
    }
    
    @JsonProperty(SRC_URL)
    public String getSourceUrl() {
        return mSourceUrl;
    }

    /** {@inheritDoc} */
    @JsonIgnore
    @Override
    public String getId() {
        // Ignored by Jackson so that a serialized photo carries no extra id field duplicating
        // photo_id.
        return mPhotoId;
    }

    /** {@inheritDoc} */
    @JsonIgnore
    @Override
    public String getUrl() {
        // Ignored for the same reason, so src is the only URL field written.
        return mSourceUrl;
    }

}
