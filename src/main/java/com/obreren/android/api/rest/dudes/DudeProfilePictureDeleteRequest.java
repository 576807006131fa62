/*
 * Deletes one of the current user's profile images by its id. buildUrl puts the id into the image
 * path, configRequest adds the API-key authorization and logs the header names, and parseResponse
 * ignores whatever body comes back.
 */
package com.obreren.android.api.rest.dudes;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Request to delete one of the current user's profile images
 * 
 */
@ThreadSafe
public class DudeProfilePictureDeleteRequest extends
        AbstractLuluRequest<LuluModel> {

    /**
     * The TAG of this class
     */
    private static final String TAG = DudeProfilePictureDeleteRequest.class
            .getSimpleName();

    /**
     * Configuration constants
     */
    private static final String HTTP_METHOD = "DELETE";
    private static final String REQUEST_URL = "https://api.backend.example/gpi/2.2/me/image/%s/";

    public static String buildUrl(final String imageId) {
        return String.format(Locale.US, REQUEST_URL, imageId);
    }

    public DudeProfilePictureDeleteRequest(@Nonnull final String imageId) {
        // buildUrl is static, so it can run inside the super call, before any instance field
        // exists.
        super(HTTP_METHOD, buildUrl(imageId));
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        // Set the authorization header
        setAuth(request, getApiKey());

        // Only the header names are logged, so the auth value set just above does not reach the
        // log.
        LogUtils.log(Log.INFO, TAG,
                "Request headers: " + request.getHeaders().keySet().toString());
    }

    /**
     * Returns null whatever the response holds, so a successful delete gives callers a null
     * result.
     */
    @Override
    protected LuluModel parseResponse(final HttpResponse response)
            throws IOException, IllegalArgumentException {
        // The response body is not parsed
        return null;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
