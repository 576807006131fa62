package com.obreren.android.api.rest.dudes;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.common.base.Joiner;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.ImageBearingRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A request to fetch a paginated list of all the dude profile pictures
 */
@ThreadSafe
public final class CurrentDudeImagesListGetRequest extends
        AbstractLuluRequest<ImagesList> implements ImageBearingRequest {

    /**
     * The TAG of this class
     */
    private static final String TAG = CurrentDudeImagesListGetRequest.class
            .getSimpleName();

    /**
     * Configuration constants
     */
    private static final String HTTP_METHOD = "GET";
    /**
     * Same address UploadMyProfileImageRequest uploads to; this GET lists those images.
     */
    private static final String REQUEST_URL = "https://api.backend.example/gpi/2.2/me/image/";

    /**
     * ImageSizes element, used to generate a url for image sizes
     */
    private final ImageSizes mImageSizes;

    /**
     * Builds the URL for this request, given a list of parameters. A helper if
     * you want to pre-generate the url to fill a cache, or make HTTP requests
     * indepedently of LuluApiRequest.
     * 
     * @param listParams
     *            the pagination parameters (can be null)
     * @param imageSizes
     *            the imagesize parameters (can be null)
     * @return the request URL
     */
    public static String buildUrl(@Nonnull final PaginatedGetParameters listParams,
            @Nullable final ImageSizes imageSizes) {
        final StringBuilder urlBuilder = new StringBuilder(REQUEST_URL);

        // "?" is added only when at least one argument is non-null, so with both null the bare URL
        // is returned.
        if (listParams != null || imageSizes != null) {
            urlBuilder.append("?");
            // skipNulls drops a null argument without leaving a stray "&". Each argument
            // contributes its toString(), e.g. P and S give ".../me/image/?P&S", and only S gives
            // "?S".
            final Joiner joiner = Joiner.on("&").skipNulls();
            joiner.appendTo(urlBuilder, listParams, imageSizes);
        }

        return urlBuilder.toString();
    }

    public CurrentDudeImagesListGetRequest(
            @Nonnull final PaginatedGetParameters listParams,
            @Nullable final ImageSizes imageSizes) {

        // The URL is fixed once here; later changes to the parameter objects do not alter it.
        super(HTTP_METHOD, buildUrl(listParams, imageSizes));

        // Kept so getImageSizes reports the same sizes that went into the URL.
        this.mImageSizes = imageSizes;
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        // Just set the auth headers for the request
        setAuth(request, getApiKey());

        LogUtils.log(Log.INFO, TAG,
                "Request headers: " + request.getHeaders().keySet().toString());

    }

    @Override
    protected ImagesList parseResponse(final HttpResponse response)
            throws IOException, IllegalArgumentException {
        // Parses the response body into an ImagesList; read failures surface as IOException.
        return response.parseAs(ImagesList.class);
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
