/*
 * Sends an authenticated DELETE for a single badge, addressed by putting its id into the badge
 * path. The response body is never read, so callers learn of success only because no exception is
 * thrown.
 */
package com.obreren.android.api.rest.girls;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for deleting a badge
 */
@ThreadSafe
public class BadgeDeleteRequest extends AbstractLuluRequest<LuluModel> {
    
    private static final String TAG = BadgeDeleteRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "DELETE";
    
    /**
     * The %s placeholder takes the badge id, and the path keeps its trailing slash.
     */
    private static final String REQUEST_URL = "https://api.app.example/api/4/badge/%s/";


    public static String buildUrl(final String badgeId) {
        // Locale.US keeps the formatting independent of the device locale; a null id is written
        // into the path as the text "null".
        return String.format(Locale.US, REQUEST_URL, badgeId);
    }
    
    
    public BadgeDeleteRequest(final String badgeId) {
        super(HTTP_METHOD, buildUrl(badgeId));
    }
    
    
    @Override
    protected void configRequest(final HttpRequest request) {
        // Every call is signed with the API key from the base class.
        setAuth(request, getApiKey());
    }
    
    @Override
    protected LuluModel parseResponse(final HttpResponse response)
                                                throws IOException, IllegalArgumentException {
        // Returns null because a delete's body is not parsed, so a successful call gives the
        // caller no model.
        return null;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
