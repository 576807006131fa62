/*
 * Deletes the current dude with a DELETE to a fixed absolute URL passed to the base constructor,
 * adding auth from the API key in configRequest. No model is parsed from the response.
 */
package com.obreren.android.api.rest.dudes;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for deleting current dude.
 * 
 */
@ThreadSafe
public final class CurrentDudeUserDeleteRequest
    extends AbstractLuluRequest<LuluModel> {

    private static final String TAG = CurrentDudeUserDeleteRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "DELETE";

    /**
     * Public, so other code can reuse this address. Unlike the endpoint-based requests, it does
     * not change with the API key model.
     */
    public static final String REQUEST_URL = "https://api.service.example/gpi/2/me/";


    /**
     * Default constructor for {@link CurrentDudeUserDeleteRequest}.
     */
    public CurrentDudeUserDeleteRequest() {
        super(HTTP_METHOD, REQUEST_URL);
    }

    @Override
    protected void configRequest(HttpRequest req) {
        // Auth is the only configuration, since this DELETE carries no body.
        setAuth(req, getApiKey());
    }

    @Override
    protected LuluModel parseResponse(HttpResponse res)
            throws IOException, IllegalArgumentException {
        return null;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
    
}
