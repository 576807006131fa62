/*
 * Fetches the logged-in girl user's profile with an authenticated GET and parses the reply into a
 * CurrentGirlUser. Image sizes may optionally be requested through the query string. They are
 * encoded into the URL at construction and also returned from getImageSizes().
 */
package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.user.CurrentGirlUser;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.ImageBearingRequest;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Implementation of the logged in girl user request.
 *
 */
@ThreadSafe
public final class CurrentGirlUserRequest extends AbstractLuluRequest<CurrentGirlUser> implements ImageBearingRequest {

    /**
     * Shared identity string: CurrentGirlUserPutRequest.hash() returns it too, so the fetch and
     * the update of the current user report the same hash.
     */
    public static final String CURRENT_GIRL_STATIC_HASH = "me_girl";

    private static final String TAG = CurrentGirlUserRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";

    private static final String REQUEST_URL = "https://api.dating-service.example/api/4.2/me/";

    private final ImageSizes mImageSizes;

    public static String buildUrl(@Nullable final ImageSizes imageSizes) {
        // Null sizes give the bare /me/ URL; otherwise '?' and the ImageSizes string form are
        // appended.
        return (imageSizes == null)
                ? REQUEST_URL
                : REQUEST_URL + '?' + imageSizes;
    }

    /**
     * Generic request for the logged in girl user
     */
    public CurrentGirlUserRequest() {
        this(null);
    }

    public CurrentGirlUserRequest(@Nullable final ImageSizes imageSizes) {
        super(HTTP_METHOD, buildUrl(imageSizes));
        // May be null, in which case getImageSizes() returns null.
        mImageSizes = imageSizes;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized String hash() {
        // The same constant for every instance, whatever image sizes were requested.
        return CURRENT_GIRL_STATIC_HASH;
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
        LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().keySet().toString());
    }

    @Override
    protected CurrentGirlUser parseResponse(HttpResponse response) throws IOException, IllegalArgumentException {
        return response.parseAs(CurrentGirlUser.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public ImageSizes getImageSizes() {
        return mImageSizes;
    }

}
