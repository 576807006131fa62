package com.obreren.android.api.rest.dudes;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.ImageBearingRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Request to set a profile picture.
 * 
 */
@ThreadSafe
public class DudeProfilePicturePutRequest extends AbstractLuluRequest<Image>
        implements ImageBearingRequest {
    /**
     * The TAG of this class
     */
    private static final String TAG = DudeProfilePicturePutRequest.class
            .getSimpleName();

    /**
     * Configuration constants
     */
    private static final String HTTP_METHOD = "PUT";
    /**
     * Same template as DudeProfilePictureDeleteRequest; this one sends PUT.
     */
    private static final String REQUEST_URL = "https://api.backend.example/gpi/2.2/me/image/%s/";

    /**
     * The ImageSizes parameters
     */
    private final ImageSizes mImageSizes;

    /**
     * Builds the URL for this request. A helper if you want to pre-generate the
     * url to fill a cache, or make HTTP requests indepedently of
     * LuluApiRequest.
     * 
     * @param imageId
     *            the ID of the image we are requesting
     * @param imageSizes
     *            the imagesize parameters (can be null)
     * @return the request URL
     */
    public static String buildUrl(@Nonnull final String imageId,
            @Nullable final ImageSizes imageSizes) {

        // The sizes are appended after formatting, so any "%" in their text never reaches the
        // format pattern.
        final String url = String.format(Locale.US, REQUEST_URL, imageId);

        final StringBuilder sb = new StringBuilder(url);
        if (imageSizes != null) {
            // E.g. id "42" with sizes S gives ".../me/image/42/?S"; without sizes,
            // ".../me/image/42/".
            sb.append("?" + imageSizes);
        }

        return sb.toString();
    }

    /**
     * No content is set in configRequest, so the PUT carries only the URL.
     */
    public DudeProfilePicturePutRequest(@Nonnull final String imageId,
            @Nullable ImageSizes imageSizes) {
        super(HTTP_METHOD, buildUrl(imageId, imageSizes));
        this.mImageSizes = imageSizes;
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        // Set the authorization header
        setAuth(request, getApiKey());

        LogUtils.log(Log.INFO, TAG,
                "Request headers: " + request.getHeaders().keySet().toString());
    }

    @Override
    protected Image parseResponse(final HttpResponse response)
            throws IOException, IllegalArgumentException {
        // The response is parsed as the resulting Image.
        return response.parseAs(Image.class);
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
