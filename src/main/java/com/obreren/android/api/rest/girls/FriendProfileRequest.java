/*
 * Fetches a friend's detailed profile with an authenticated GET and parses it into FriendProfile.
 * The URL combines the friend id with an optional image-size query. The id and sizes are kept, so
 * hash() and getImageSizes() can report which friend and which image sizes the request is for.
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

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Request to get the Detailed User Profile of a FriendId.
 * <pre>
 * NOTE:
 *  API response: com.obreren.android.api.model.user.FriendProfile
 * </pre> 
 */
@ThreadSafe
public class FriendProfileRequest extends AbstractLuluRequest<FriendProfile>
                                                      implements ImageBearingRequest {

    private static final String TAG = FriendProfileRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";

    private static final String REQUEST_URL = "https://api.app.example/api/4/friend/%s/";


    /**
     * Puts the id into the path, then appends "?" and the text of imageSizes.toString() when sizes
     * are given; with id "42" and no sizes the result is the friend path ending in "42/".
     */
    public static String buildUrl(final @Nonnull String friendId,
                                  final @CheckForNull ImageSizes imageSizes) {
        final String url = String.format(Locale.US, REQUEST_URL, friendId);

        final StringBuilder urlBuilder = new StringBuilder(url);
        // With null sizes no "?" is added, so the URL carries no query string.
        if (imageSizes != null) {
            urlBuilder.append("?" + imageSizes);
        }
        return urlBuilder.toString();
    }


    /**
     * Kept only to serve as the request's hash.
     */
    private final String mFriendId;

    private final ImageSizes mImageSizes;


    public FriendProfileRequest(final @Nonnull String friendId,
                                final @Nullable ImageSizes imageSizes) {
        super(HTTP_METHOD, buildUrl(friendId, imageSizes));
        mFriendId = friendId;
        mImageSizes = imageSizes;
    }


    /**
     * The hash is the friend id alone, so two requests for the same friend with different image
     * sizes hash equal.
     */
    @Override
    public synchronized String hash() {
        return mFriendId;
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
    }

    @Override
    protected FriendProfile parseResponse(final HttpResponse response)
                                                throws IOException, IllegalArgumentException {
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
