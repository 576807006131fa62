/*
 * Fetches one page of tweets. The constructor turns the pagination parameters into a query string
 * through buildUrl, configRequest attaches the API-key authorization and logs the header names,
 * and parseResponse maps the response body onto TweetPage.
 */
package com.obreren.android.api.rest.dudes;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.tweets.TweetPage;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import java.io.IOException;

import javax.annotation.Nonnull;

public class TweetsGetRequest extends AbstractLuluRequest<TweetPage> {
    /**
     * The TAG of this class
     */
    private static final String TAG = TweetsGetRequest.class.getSimpleName();
    
    /**
     * Configuration constants
     */
    private static final String HTTP_METHOD = "GET";
    private static final String REQUEST_URL = "https://api.backend.example/gpi/2.2/tweets/";
    
    /**
     * Creates a request for a page of tweets.
     * 
     * @param paginatedGetParameters
     *            the parameters (may NOT be null)
     */
    public TweetsGetRequest(
            @Nonnull final PaginatedGetParameters paginatedGetParameters) {
        // The URL string is built once, here; changing the parameters object afterwards does not
        // change this request's URL.
        super(HTTP_METHOD, buildUrl(paginatedGetParameters));
    }
    
    public static String buildUrl(@Nonnull final PaginatedGetParameters parameters) {
        return REQUEST_URL+"?"+parameters;
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        // Just set the auth headers for the request
        setAuth(request, getApiKey());

        // Logs header names only, not their values.
        LogUtils.log(Log.INFO, TAG,
                "Request headers: " + request.getHeaders().keySet().toString());        
    }

    @Override
    protected TweetPage parseResponse(final HttpResponse response)
            throws IOException, IllegalArgumentException {
        // Read or parse failures reach the caller as the declared IOException or
        // IllegalArgumentException, not as a null page.
        return response.parseAs(TweetPage.class);
    }

    @Override
    protected String getTag() {
        // Returns the simple class name, "TweetsGetRequest", which is used as this request's log
        // tag.
        return TAG;
    }

}
