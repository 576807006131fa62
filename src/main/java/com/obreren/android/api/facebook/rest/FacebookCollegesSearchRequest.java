package com.obreren.android.api.facebook.rest;

import com.facebook.Request;
import com.obreren.android.api.facebook.model.FacebookCollegeList;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Represents an API call searching colleges by name.
 */
@ThreadSafe
public class FacebookCollegesSearchRequest extends FacebookFQLRequest<FacebookCollegeList> {
    
    private static final String TAG = FacebookCollegesSearchRequest.class.getSimpleName();
    
    /**
     * Returns the FQL query corresponding to the college search specified.
     * The query searches for college having the specified query in the name.
     */
    public static String buildQuery(@Nonnull String textQuery) {
        return String.format(FacebookGraphAPIConstants.FQL_FB_COLLEGES_SEARCH, escapeLiteral(textQuery));
    }
    
    /**
     * Escapes backslashes and single quotes so the text stays inside the
     * quoted FQL string literal.
     */
    private static String escapeLiteral(String text) {
        // Null passes through unchanged.
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again; O'Neil becomes O\'Neil.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    /**
     * @param fbRequest the Facebook request
     * @param textQuery The search query to use
     */
    public FacebookCollegesSearchRequest(@Nonnull Request fbRequest, @Nonnull String textQuery) {
        super(fbRequest, buildQuery(textQuery), FacebookCollegeList.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
