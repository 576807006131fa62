package com.obreren.android.api.rest.dudes;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.ImageBearingRequest;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A request to get the current dude profile info ("me")
 */
@ThreadSafe
public final class CurrentDudeUserGetRequest extends
        AbstractLuluRequest<CurrentDudeUser> implements ImageBearingRequest {

    /**
     * The TAG of this class
     */
    private static final String TAG = CurrentDudeUserGetRequest.class
            .getSimpleName();

    /**
     * Configuration constants
     */
    private static final String HTTP_METHOD = "GET";
    /**
     * Same address as CurrentDudeUserPutRequest; only the HTTP method differs.
     */
    private static final String REQUEST_URL = 
            "https://api.backend.example/gpi/2.2/me/";
    
    /**
     * Both this request and CurrentDudeUserPutRequest return this value from hash().
     */
    public static final String CURRENT_DUDE_STATIC_HASH = "me_dude";
    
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
        // Without sizes the bare URL is used, with no trailing "?".
        if (imageSizes == null) {
            return REQUEST_URL;
        } else {
            final StringBuilder sb = new StringBuilder();
            sb.append(REQUEST_URL);
            sb.append("?");
            // The sizes object's toString() becomes the whole query, e.g. S gives ".../me/?S".
            sb.append(imageSizes);
            return sb.toString();
        }
    }

    public CurrentDudeUserGetRequest(@Nullable final ImageSizes imageSizes) {

        super(HTTP_METHOD, buildUrl(imageSizes));

        // Kept so getImageSizes matches the sizes encoded in the URL.
        this.mImageSizes = imageSizes;
    }
    
    /**
     * Every instance returns the same constant, whatever imageSizes it was built with.
     */
    @Override
    public synchronized String hash(){
       return CURRENT_DUDE_STATIC_HASH;
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        // Just set the auth headers for the request
        setAuth(request, getApiKey());

        LogUtils.log(Log.INFO, TAG,
                "Request headers: " + request.getHeaders().keySet().toString());

    }

    @Override
    protected CurrentDudeUser parseResponse(final HttpResponse response)
            throws IOException, IllegalArgumentException {
        // The body is parsed into a CurrentDudeUser.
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
