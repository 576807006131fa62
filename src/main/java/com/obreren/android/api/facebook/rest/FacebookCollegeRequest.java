package com.obreren.android.api.facebook.rest;

import com.facebook.Request;
import com.obreren.android.api.facebook.model.FacebookCollege;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Represents an API call for the retrieval of the details of a college.
 */
@ThreadSafe
public class FacebookCollegeRequest extends FacebookFQLRequest<FacebookCollege> {
    
    private static final String TAG = FacebookCollegeRequest.class.getSimpleName();
    
    /**
     * Returns the FQL query corresponding to the request for the details
     * of the specified college
     */
    public static String buildQuery(@Nonnull String collegeId) {
        return String.format(FacebookGraphAPIConstants.FQL_FB_COLLEGE, collegeId);
    }

    /**
     * Creates the call to retrieve the details of a college.
     * 
     * The {@link Session} associated to the request must be {@code opened}.
     * 
     * @param fbRequest the Facebook request
     * @param collegeId The Facebook Page ID of the requested college, as string
     */
    public FacebookCollegeRequest(@Nonnull Request fbRequest, @Nonnull String collegeId) {
        // The array class makes "data" parse as FacebookCollege[] and returns only its first
        // entry. No matching page yields null.
        super(fbRequest, buildQuery(collegeId), FacebookCollege.class, FacebookCollege[].class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
