package com.obreren.android.api.facebook.rest;

import com.facebook.Request;
import com.obreren.android.api.facebook.model.photo.FacebookPhoto;
import com.obreren.android.api.facebook.model.photo.FacebookPhotosList;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Retrieves the profile pictures as a list of {@link FacebookPhoto}.
 */
@ThreadSafe
public class FacebookProfilePicturesListRequest extends FacebookFQLRequest<FacebookPhotosList> {
    
    private static final String TAG = FacebookProfilePicturesListRequest.class.getSimpleName();
    
    /**
     * Returns the FQL query corresponding to the request of the 
     * profile pictures, with the specified size.
     */
    public static String buildQuery(@Nonnull FacebookPhoto.PhotoSize size) {
        // The only placeholder is the size key. The profile album is selected by its PROFILE type,
        // so no album id is needed.
        return String.format(FacebookGraphAPIConstants.FQL_MY_PROFILE_PICS, size.toString());
    }
    
    /**
     * Returns the FQL query corresponding to the request of a list of the 
     * profile pictures, with the specified size.
     */
    public static String buildPaginatedQuery(@Nonnull FacebookPhoto.PhotoSize size, int offset, int perPage) {
        // The LIMIT follows the closing size filter, e.g. offset 0 and perPage 50 append " LIMIT
        // 0, 50".
        return FacebookGraphAPIConstants.appendLimitClause(
                buildQuery(size), offset, perPage);
    }
    
    /**
     * Creates the call to retrieve the list of all the profile pictures, 
     * with the specified size.
     * 
     * The {@link Session} associated to the request must be {@code opened}.
     * 
     * @param fbRequest the Facebook request
     * @param size      the size of the photos to return
     */
    public FacebookProfilePicturesListRequest(@Nonnull Request fbRequest, @Nonnull FacebookPhoto.PhotoSize size) {
        // No array class is given, so the whole "data" array becomes one FacebookPhotosList.
        super(fbRequest, buildQuery(size), FacebookPhotosList.class);
    }
    
    /**
     * Creates the call to retrieve the a list of profile pictures, with the 
     * specified size.
     * 
     * The {@link Session} associated to the request must be {@code opened}.
     * 
     * @param fbRequest the Facebook request
     * @param size      the size of the photos to return
     * @param offset    the offset of the first requested entry
     * @param perPage   maximum number of entries to return
     */
    public FacebookProfilePicturesListRequest(
            @Nonnull Request fbRequest, @Nonnull FacebookPhoto.PhotoSize size, 
            int offset, int perPage) {
        // Same parsing as the unpaginated form; only the query gains the LIMIT clause.
        super(fbRequest, buildPaginatedQuery(size, offset, perPage), FacebookPhotosList.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
