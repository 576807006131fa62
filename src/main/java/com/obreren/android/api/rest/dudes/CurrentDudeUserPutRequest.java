package com.obreren.android.api.rest.dudes;

import android.util.Log;

import com.github.obreren.droid_utils.json.jackson.JacksonHttpContent;
import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.dudes.CurrentDudeUserPayload;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.ImageBearingRequest;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Request to update current dude infos with the given payload.
 * 
 */
@ThreadSafe
public class CurrentDudeUserPutRequest extends
        AbstractLuluRequest<CurrentDudeUser> implements ImageBearingRequest {
    /**
     * The TAG of this class
     */
    private static final String TAG = CurrentDudeUserPutRequest.class
            .getSimpleName();

    /**
     * Configuration constants
     */
    private static final String HTTP_METHOD = "PUT";
    /**
     * Same address as CurrentDudeUserGetRequest; this one sends PUT with a body.
     */
    private static final String REQUEST_URL = 
            "https://api.backend.example/gpi/2.2/me/";

    /**
     * The payload for the PUT request
     */
    private final CurrentDudeUserPayload mCurrentDudeUserPayload;

    /**
     * ImageSizes element, used to generate a url for image sizes
     */
    private final ImageSizes mImageSizes;

    /**
     * Builds the URL for this request. A helper if you want to pre-generate the
     * url to fill a cache, or make HTTP requests indepedently of
     * LuluApiRequest.
     * 
     * @param imageSizes
     *            the imagesize parameters (can be null)
     * @return the request URL
     */
    public static String buildUrl(@Nullable final ImageSizes imageSizes) {
        // Same rules as CurrentDudeUserGetRequest.buildUrl: null gives the bare URL, otherwise "?"
        // plus the sizes' toString().
        if (imageSizes == null) {
            return REQUEST_URL;
        } else {
            final StringBuilder sb = new StringBuilder();
            sb.append(REQUEST_URL);
            sb.append("?");
            sb.append(imageSizes);
            return sb.toString();
        }
    }

    /**
     * The payload is only stored here; it is serialized when configRequest runs.
     */
    public CurrentDudeUserPutRequest(
            @Nonnull final CurrentDudeUserPayload payload,
            @Nullable final ImageSizes imageSizes) {
        super(HTTP_METHOD, buildUrl(imageSizes));
        // Not copied, so changes to the payload before configRequest runs end up in the sent body.
        this.mCurrentDudeUserPayload = payload;
        this.mImageSizes = imageSizes;
    }

    /**
     * Shares the GET request's constant, so a PUT and a GET for the current dude produce the same
     * hash.
     */
    @Override
    public synchronized String hash() {
        return CurrentDudeUserGetRequest.CURRENT_DUDE_STATIC_HASH;
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        // Set the authorization header
        setAuth(request, getApiKey());

        // Set the content for the request
        request.setContent(JacksonJsonManager
                .buildHttpContent(mCurrentDudeUserPayload));

        LogUtils.log(Log.INFO, TAG,
                "Request headers: " + request.getHeaders().keySet().toString());
        // Must stay after setContent. The cast requires the content set above to be a
        // JacksonHttpContent, otherwise it throws ClassCastException.
        LogUtils.log(Log.INFO, TAG,
                "Request content: "
                        + ((JacksonHttpContent) request.getContent()).getData()
                                .getClass().getSimpleName());
    }

    @Override
    protected CurrentDudeUser parseResponse(final HttpResponse response)
            throws IOException, IllegalArgumentException {
        // The response body is parsed as the updated CurrentDudeUser.
        return response.parseAs(CurrentDudeUser.class);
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
