/*
 * Deletes the current user by sending a DELETE to "/me/" under the endpoint derived from the API
 * key model, authenticating with the same key. The response is not parsed into a model. Each
 * getRequestUrl call rebuilds and stores the URL before returning it through the base class.
 */
package com.obreren.android.api.rest.auth;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for deleting the current user.
 * 
 */
@ThreadSafe
public final class CurrentUserDeleteRequest
    extends AbstractLuluRequest<LuluModel> {

    private static final String TAG =
        CurrentUserDeleteRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "DELETE";

    private static final String REQUEST_PATH = "/me/";


    /**
     * Default constructor for {@link CurrentUserDeleteRequest}.
     */
    public CurrentUserDeleteRequest() {
        super(HTTP_METHOD);
    }

    @Override
    public synchronized String getRequestUrl() {
        final String endpoint = AbstractLuluRequest.getEndpoint(getApiKeyModel());

        // Example: endpoint "E" gives "E/me/". Because the path already starts with a slash, an
        // endpoint ending in a slash would produce a double slash.
        String url = endpoint + REQUEST_PATH;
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
        return null;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
