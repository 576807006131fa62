package com.obreren.android.api.rest.auth;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.LuluError;
import com.obreren.android.api.model.auth.FacebookScope;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for getting the needed Facebook oauth scope.
 * 
 */
@ThreadSafe
public final class FacebookScopeRequest
    extends AbstractLuluRequest<FacebookScope> {

    private static final String TAG = FacebookScopeRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";

    /**
     * The URL is fixed and absolute, so it does not depend on any API key.
     */
    private static final String REQUEST_URL =
        "https://api.service.example/api/4/fb/scope/";


    /**
     * Default constructor for {@link FacebookScopeRequest}. 
     */
    public FacebookScopeRequest() {
        super(HTTP_METHOD, REQUEST_URL);
    }

    /**
     * No setAuth call is made, so this request is sent without API key authentication.
     */
    @Override
    protected void configRequest(HttpRequest req) {
        // Nothing to do here as this is a simple GET request
    }

    @Override
    protected FacebookScope parseResponse(HttpResponse res)
            throws IOException, IllegalArgumentException {
        // The JSON response is parsed into the FacebookScope returned to the caller.
        return res.parseAs(FacebookScope.class);
    }

    @Override
    protected LuluError handleBadRequest(HttpResponse res)
        throws IllegalArgumentException {
        // No error information is parsed from bad request responses.
        return null;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
    
}
