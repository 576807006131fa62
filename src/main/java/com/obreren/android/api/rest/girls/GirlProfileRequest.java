/*
 * Fetches a girl's detailed profile by Facebook id with an authenticated GET. Unlike the friend
 * request it goes through the Facebook-keyed path, yet it parses the body into the same
 * FriendProfile model. An optional image-size query is appended to the URL.
 */
package com.obreren.android.api.rest.girls;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.user.FriendProfile;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.ImageBearingRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Request to get the Detailed User Profile of a GirlId.
 * <pre>
 * NOTE:
 *  API response: com.obreren.android.api.model.user.FriendProfile
 * </pre> 
 */
@ThreadSafe
public class GirlProfileRequest extends AbstractLuluRequest<FriendProfile>
                                                       implements ImageBearingRequest {

    private static final String TAG = GirlProfileRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";

    private static final String REQUEST_URL_FB = "https://api.app.example/api/4/fb/girl/%s/";


    /**
     * With id "7" and sizes given, the result is the Facebook girl path ending in "7/" followed by
     * "?" and imageSizes.toString(); with null sizes no query is added.
     */
    public static String buildUrl(final String girlFBId,
                                  final ImageSizes imageSizes) {
        final String url = String.format(Locale.US, REQUEST_URL_FB, girlFBId);

        final StringBuilder urlBuilder = new StringBuilder(url);

        if (imageSizes != null) {
            urlBuilder.append("?" + imageSizes);
        }

        return urlBuilder.toString();
    }


    private final ImageSizes mImageSizes;

    private final String mGirlFbId;


    public GirlProfileRequest(final @Nonnull String girlFbId) {
        // Passes null sizes, so the URL ends at the id segment with no query.
        this(girlFbId, (ImageSizes) null);
    }
    
    public GirlProfileRequest(final @Nonnull String girlFbId,
                              final @Nullable ImageSizes imageSizes) {
        super(HTTP_METHOD, buildUrl(girlFbId, imageSizes));
        mImageSizes = imageSizes;
        mGirlFbId = girlFbId;
    }


    /**
     * The hash is the Facebook id alone, ignoring image sizes.
     */
    @Override
    public synchronized String hash() {
        return mGirlFbId;
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
    }

    @Override
    protected FriendProfile parseResponse(final HttpResponse response)
                                                throws IOException, IllegalArgumentException {
        // The response uses the same FriendProfile model as a friend lookup.
        return response.parseAs(FriendProfile.class);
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
