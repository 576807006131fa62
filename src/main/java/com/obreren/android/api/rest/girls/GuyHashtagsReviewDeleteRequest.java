/*
 * Deletes one hashtags review for a guy with an authenticated DELETE. Its URL comes from
 * GuyHashtagsReviewRequest.buildUrl, so it addresses the same resource as that request, and the
 * response body is discarded.
 */
package com.obreren.android.api.rest.girls;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for deleting an existing {@link HashtagsReview} 
 */
@ThreadSafe
public class GuyHashtagsReviewDeleteRequest extends AbstractLuluRequest<LuluModel> {

    private static final String TAG = GuyHashtagsReviewDeleteRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "DELETE";
    
    
    public GuyHashtagsReviewDeleteRequest(final String guyId, 
                                        final String hashtagsReviewId) {
        // Reusing the other request's URL builder keeps both requests on one path format; changing
        // that builder changes this URL too.
        super(HTTP_METHOD, 
                GuyHashtagsReviewRequest.buildUrl(guyId, hashtagsReviewId));
    }
    
    
    @Override
    protected void configRequest(final HttpRequest request) {
        // Deletion is signed with the API key in the same way as reads.
        setAuth(request, getApiKey());
    }
    
    @Override
    protected LuluModel parseResponse(final HttpResponse response)
                                                throws IOException, IllegalArgumentException {
        // Returns null because the body is not parsed, so a successful delete gives the caller no
        // model.
        return null;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
