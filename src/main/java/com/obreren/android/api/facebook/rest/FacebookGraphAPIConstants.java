package com.obreren.android.api.facebook.rest;

import com.fasterxml.jackson.annotation.JsonValue;
import com.obreren.android.api.facebook.model.photo.FacebookAlbum;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * This class contains the constants which are part of the API, like the URLs 
 * or default params, centralized here.
 */
@SuppressWarnings("deprecation")
public class FacebookGraphAPIConstants {
    
    /**
     * The positional %1$s lets URL_PIC_CUSTOM append %2$s and %3$s, and every derived constant
     * takes the object id as its first format argument. Formatting URL_PIC_CUSTOM with "123", 200,
     * 100 ends in "123/picture?width=200&height=100".
     */
    private static final String URL_PIC = "https://graph.facebook.com/%1$s/picture";
    
    
    /**
     * Picture URL with the "square" type.
     * "%1$s" must be replaced by the object id.
     */
    public static final String URL_PIC_SQUARE = URL_PIC + "?type=" + FBPictureSize.SQUARE;
    
    /**
     * Picture URL with the "small" type.
     */
    public static final String URL_PIC_SMALL = URL_PIC + "?type=" + FBPictureSize.SMALL;
    
    /**
     * Picture URL with the "normal" type.
     */
    public static final String URL_PIC_NORMAL = URL_PIC + "?type=" + FBPictureSize.NORMAL;
    
    /**
     * Picture URL with the "large" type.
     */
    public static final String URL_PIC_LARGE = URL_PIC + "?type=" + FBPictureSize.LARGE;
    
    /**
     * Picture URL with custom dimensions: "%1$s" is the object id, "%2$s" the
     * width and "%3$s" the height.
     */
    public static final String URL_PIC_CUSTOM = URL_PIC + "?width=%2$s&height=%3$s";
    
    
    /**
     * Access to the FB graph API
     */
    public static final String GRAPH_URL = "https://graph.facebook.com/";
    
    /**
     * Default path to use a search API call
     */
    public static final String URL_SEARCH = "search";
    
    /**
     * This enum defines the known FB photo types, to add to the request url.
     */
    public enum PhotoType {
        /**
         * Each string, not the constant name, is appended as the type parameter of the
         * URL_PHOTO_PIC_* constants.
         */
        THUMBNAIL("thumbnail"),
        ALBUM("album"),
        NORMAL("normal");
        
        private final String mType;

        private PhotoType(String pictureType) {
            mType = pictureType;
        }

        /**
         * Jackson writes the lowercase string, e.g. "thumbnail", not the constant name.
         */
        @Override
        @JsonValue
        public String toString() {
            return mType;
        }
    }
    
    /**
     * Only for facebook requests to retrieve and parse the FB pictures
     * @deprecated  You must use the URLs defined above
     */
    @Deprecated
    private enum FBPictureSize {
        /**
         * Still read by the public URL_PIC_* constants during class initialization; the
         * class-level deprecation suppression covers those reads. Each toString is the type
         * parameter value.
         */
        SQUARE("square"),
        SMALL("small"),
        NORMAL("normal"),
        LARGE("large");
        
        private final String mParamType;

        private FBPictureSize(String pictureType) {
            mParamType = pictureType;
        }

        @Override
        public String toString() {
            return mParamType;
        }
    }

    /**
     * Defines a %-placeholder that must be replaced by the object id.
     */
    public static final String URL_PHOTO_PIC_THUMB = URL_PIC + "?type=" + PhotoType.THUMBNAIL;
    /**
     * Defines a %-placeholder that must be replaced by the object id.
     */
    public static final String URL_PHOTO_PIC_ALBUM = URL_PIC + "?type=" + PhotoType.ALBUM;
    /**
     * Defines a %-placeholder that must be replaced by the object id.
     */
    public static final String URL_PHOTO_PIC_NORMAL = URL_PIC + "?type=" + PhotoType.NORMAL;
    
    /*
     * Query language templates for Facebook Graph API.
     * All the FQL query templates have "FQL" at the beginning of their names.
     */
    
    /**
     * Returns the data of the page pointed by the specified page id.
     * "%s" must be replaced by the String id.
     */
    public static final String FQL_FB_COLLEGE = 
            "SELECT page_id, name FROM page "
            + " WHERE page_id = '%s'";
    
    /**
     * Searches Facebook for colleges.
     * "%s" must be replaced by the search text.
     */
    public static final String FQL_FB_COLLEGES_SEARCH =
            "SELECT page_id, name FROM page "
            + "WHERE (type='UNIVERSITY' OR type='EDUCATION' OR type='School') "
            + "AND CONTAINS('%s') AND is_published='true' AND "
            + "(location.country='United States' OR location.country='Canada' OR location.country='Brazil')";
    
    /**
     * Returns the list of photos in the album specified.
     * "%s" must be replaced by the album's ID.
     */
    public static final String FQL_ALBUM_PHOTOS =
            "SELECT photo_id, src, width FROM photo_src WHERE "
            + "photo_id IN (SELECT object_id FROM photo WHERE album_object_id = '%s')";
    
    /**
     * See {@linkplain #FQL_ALBUM_PHOTOS}, this uses a different photo size.
     * In this templates two arguments should be replaced: first the album id, then
     * {@link FacebookPhoto.PhotoSize#toString()} of the size.
     */
    public static final String FQL_ALBUM_PHOTOS_SIZED =
            "SELECT photo_id, src FROM photo_src WHERE "
            + "photo_id IN (SELECT object_id FROM photo WHERE album_object_id = '%1$s') "
            + "AND size = '%2$s'";
    
    /**
     * Returns the list of my albums, with photos count > 0.
     * The albums are ordered by their last major modification, most recent first.
     */
    public static final String FQL_MY_ALBUMS_LIST =
            "SELECT object_id, name, type, cover_object_id FROM album WHERE "
            + "owner = me() AND photo_count > 0 "
            + "ORDER BY modified_major DESC";
    
    /**
     * See {@link #FQL_MY_ALBUMS_LIST}, this excludes the PROFILE albums.
     * The results can be parsed into {@link FacebookAlbum} objects.
     */
    public static final String FQL_MY_ALBUMS_LIST_NO_PROFILE = 
            "SELECT object_id, name, type, cover_object_id FROM album WHERE "
            + "owner = me() AND photo_count > 0 AND type != '" + FacebookAlbum.AlbumType.PROFILE + "' "
            + "ORDER BY modified_major DESC";
    
    /**
     * The query that returns the profile picture album.
     * This returns at most 1 entry.
     */
    public static final String FQL_MY_PROFILE_PICS_ALBUM =
            "SELECT object_id, name, cover_object_id FROM album WHERE owner = me() "
            + "AND photo_count > 0 AND type = '" + FacebookAlbum.AlbumType.PROFILE + "' LIMIT 0, 1";
    
    /**
     * Returns the photos of the profile album, with the size
     * that replaces "%s".
     */
    public static final String FQL_MY_PROFILE_PICS =
            "SELECT photo_id, src FROM photo_src WHERE photo_id IN (SELECT object_id "
            + "FROM photo WHERE aid IN (SELECT aid FROM album WHERE owner = me() "
            + "AND type = '" + FacebookAlbum.AlbumType.PROFILE + "')) AND size = '%s'";
    
    /**
     * Appends the limit clause to the query specified.
     * Here is a couple of examples:
     * <ul>
     * <li>{@code appendLimitClause("SELECT 1,2 FROM T", 0, 50)} would result in:<br>
     *      {@code "SELECT 1,2 FROM T LIMIT 0, 50"}</li>
     * <li>{@code appendLimitClause("SELECT 1,2 FROM T", 50, 10)} would result in:<br>
     *      {@code "SELECT 1,2 FROM T LIMIT 50, 10"}</li>
     * </ul>
     * 
     * @param query     the base query to concatenate to
     * @param offset    the offset of the first entry to return
     * @param perPage   the maximum number of entries to return
     */
    public static String appendLimitClause(@Nonnull String query, int offset, int perPage) {
        // Locale.US writes the numbers in ASCII digits whatever the default locale. The query must
        // not already contain a LIMIT, as FQL_MY_PROFILE_PICS_ALBUM does, or two would result.
        // Values are written as given, unchecked.
        return String.format(Locale.US, "%1$s LIMIT %2$d, %3$d", query, offset, perPage);
    }

}
