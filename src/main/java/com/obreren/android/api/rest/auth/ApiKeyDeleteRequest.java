/*
 * Sends a DELETE to "/me/token/" under the endpoint chosen from the current API key model, with
 * auth taken from that key, and builds no model from the response. The URL is recomputed and
 * stored on each getRequestUrl call, so it tracks the key model held at call time.
 */
package com.obreren.android.api.rest.auth;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for disabling the current auth token.
 * 
 */
@ThreadSafe
public class ApiKeyDeleteRequest extends AbstractLuluRequest<LuluModel> {

    private static final String TAG = ApiKeyDeleteRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "DELETE";

    private static final String REQUEST_PATH = "/me/token/";


    /**
     * Default constructor for {@link ApiKeyDeleteRequest}.
     */
    public ApiKeyDeleteRequest() {
        super(HTTP_METHOD);
    }

    @Override
    public synchronized String getRequestUrl() {
        final String endpoint = AbstractLuluRequest.getEndpoint(getApiKeyModel());

        String url = endpoint + REQUEST_PATH;
        // Stored before reading back through super, so the base class returns this freshly built
        // address rather than an earlier one.
        setRequestUrl(url);

        return super.getRequestUrl();
    }

    @Override
    protected void configRequest(HttpRequest request) {
        setAuth(request, getApiKey());
    }

    @Override
    protected LuluModel parseResponse(HttpResponse response)
            throws IOException, IllegalArgumentException {
        // Returning null means the response body is never parsed for this request.
        return null;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
