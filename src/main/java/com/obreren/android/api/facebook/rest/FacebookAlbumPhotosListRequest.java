package com.obreren.android.api.facebook.rest;

import com.facebook.Request;
import com.obreren.android.api.facebook.model.photo.FacebookPhoto;
import com.obreren.android.api.facebook.model.photo.FacebookPhotosList;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Represents an API call for the retrieval of the content of an album. 
 */
@ThreadSafe
public class FacebookAlbumPhotosListRequest extends FacebookFQLRequest<FacebookPhotosList> {
    
    private static final String TAG = FacebookAlbumPhotosListRequest.class.getSimpleName();
    
    /**
     * Returns the FQL query corresponding to the request of all the photos in 
     * the specified album, with the specified size.
     */
    public static String buildQuery(@Nonnull String albumId, @Nonnull FacebookPhoto.PhotoSize size) {
        // Arguments are positional: album id first, then the size key. For album "123" and
        // _480X480 the query ends with "album_object_id = '123') AND size = '480X480'".
        return String.format(FacebookGraphAPIConstants.FQL_ALBUM_PHOTOS_SIZED, albumId, size.toString());
    }
    
    /**
     * Returns the FQL query corresponding to the request of a list of photos in 
     * the specified album, with the specified size.
     */
    public static String buildPaginatedQuery(
            @Nonnull String albumId, @Nonnull FacebookPhoto.PhotoSize size, int offset, int perPage) {
        // The LIMIT goes after the size filter, e.g. offset 20 and perPage 10 append " LIMIT 20,
        // 10".
        return FacebookGraphAPIConstants.appendLimitClause(
                buildQuery(albumId, size), offset, perPage);
    }
    
    /**
     * Creates the call to retrieve the list of all photos in the
     * specified album, with the specified size.
     * 
     * The {@link Session} associated to the request must be {@code opened}.
     * 
     * @param fbRequest the Facebook request
     * @param albumId   the FB album id
     * @param size      the size of the photos to return
     */
    public FacebookAlbumPhotosListRequest(
            @Nonnull Request fbRequest, @Nonnull String albumId, @Nonnull FacebookPhoto.PhotoSize size) {
        // No array class is given, so the whole "data" array is parsed as one FacebookPhotosList.
        super(fbRequest, buildQuery(albumId, size), FacebookPhotosList.class);
    }
    
    /**
     * Creates the call to retrieve a list of photos in the
     * specified album, with the specified size.
     * 
     * The {@link Session} associated to the request must be {@code opened}.
     * 
     * @param fbRequest the Facebook request
     * @param albumId   the FB album id
     * @param size      the size of the photos to return
     * @param offset    the offset of the first requested entry
     * @param perPage   maximum number of entries to return
     */
    public FacebookAlbumPhotosListRequest(
            @Nonnull Request fbRequest, @Nonnull String albumId, @Nonnull FacebookPhoto.PhotoSize size, 
            int offset, int perPage) {
        super(fbRequest, buildPaginatedQuery(albumId, size, offset, perPage), FacebookPhotosList.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
