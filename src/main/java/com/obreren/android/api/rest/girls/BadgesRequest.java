/*
 * Fetches every badge of the current user with an authenticated GET to a fixed endpoint and parses
 * the body into Badges.
 */
package com.obreren.android.api.rest.girls;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.notifications.Badges;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for the Badges of the current user.<p>
 * Notes:
 * <pre>
 *      API response: Badges
 * </pre>
 */
@ThreadSafe
public class BadgesRequest extends AbstractLuluRequest<Badges> {

    private static final String TAG = BadgesRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";
    
    /**
     * Has no placeholder, because the user comes from the API key and not from the path.
     */
    private static final String REQUEST_URL = "https://api.app.example/api/4/badge/";
    

    public BadgesRequest() {
        super(HTTP_METHOD, REQUEST_URL);
    }
    
    
    @Override
    protected void configRequest(final HttpRequest request) {
        // The API key on the request is what selects whose badges are returned.
        setAuth(request, getApiKey());
    }
    
    @Override
    protected Badges parseResponse(final HttpResponse response)
                                                throws IOException, IllegalArgumentException {
        // Parses into the same Badges model that the single-badge detail request uses.
        return response.parseAs(Badges.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
