/*
 * Posts a Facebook-image payload as JSON to a fixed "me/image" URL with API key auth and parses
 * the reply into an Image. configRequest sets auth first and then the JSON content built from the
 * payload given at construction. parseResponse maps the response body onto Image.
 */
package com.obreren.android.api.rest.dudes;

import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.dudes.DudeFbImagePayload;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for setting current user's Facebook profile picture as the user's
 * image.
 * 
 */
@ThreadSafe
public class DudeFbImagePostRequest extends AbstractLuluRequest<Image> {

    private static final String TAG = DudeFbImagePostRequest.class
            .getSimpleName();

    private static final String HTTP_METHOD = "POST";

    private static final String REQUEST_URL = "https://api.service.example/gpi/2/me/image/";

    /**
     * Final and set once in the constructor, so every execution of this request sends the same
     * payload.
     */
    private final DudeFbImagePayload mPayload;


    /**
     * Default constructor for {@link DudeFbImagePostRequest}.
     */
    public DudeFbImagePostRequest(@Nonnull DudeFbImagePayload payload) {
        super(HTTP_METHOD, REQUEST_URL);

        this.mPayload = payload;
    }

    @Override
    protected void configRequest(HttpRequest req) {
        setAuth(req, getApiKey());
        req.setContent(JacksonJsonManager.buildHttpContent(mPayload));
    }

    @Override
    protected Image parseResponse(HttpResponse res) throws IOException,
            IllegalArgumentException {
        // The body is read through the parser configured on the HttpRequest, and read or parse
        // failures propagate as IOException.
        return res.parseAs(Image.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
