/*
 * Fetches the current user's friends list with an authenticated GET and parses it into
 * FriendsList. Optional listing parameters and image sizes both become query parameters when the
 * URL is built. A protected constructor lets subclasses supply their own URL while still keeping
 * params and sizes for the getters.
 */
package com.obreren.android.api.rest.girls;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.common.base.Joiner;
import com.obreren.android.api.model.friend.FriendsList;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.FriendsListParams;
import com.obreren.android.api.rest.params.ImageBearingRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Request to get the list of the current user's friends.<p>
 * Will respond with a {@link FriendsList}.
 */
@ThreadSafe
public class FriendsListRequest extends AbstractLuluRequest<FriendsList>
                                                         implements ImageBearingRequest {

    private static final String TAG = FriendsListRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";

    private static final String REQUEST_URL = "https://api.app.example/api/4/friend/";


    /**
     * Joins the text of whichever of params and imageSizes are non-null: only params gives base +
     * "?" + params, both give base + "?" + params + "&" + sizes, and neither gives the bare base
     * URL.
     */
    public static String buildUrl(final FriendsListParams params,
                                  final @CheckForNull ImageSizes imageSizes) {
        final String baseUrl = REQUEST_URL;

        final StringBuilder urlBuilder = new StringBuilder(baseUrl);
        
        // The "?" is added only when at least one part exists, so a call with no arguments never
        // produces a dangling "?".
        if (params != null || imageSizes != null) {
            urlBuilder.append("?");
            // skipNulls matters because Guava's Joiner throws a NullPointerException on a null
            // element otherwise; here one of the two may be null.
            final Joiner joiner = Joiner.on("&").skipNulls();
            joiner.appendTo(urlBuilder,
                    params, imageSizes);
        }

        return urlBuilder.toString();
    }


    /**
     * Package-private and final; read back by getListParams().
     */
    final FriendsListParams mListParams;

    final ImageSizes mImageSizes;

    
    public FriendsListRequest() {
        this(null, null);
    }
    
    public FriendsListRequest(final FriendsListParams params) {
        this(params, null/*imageSizes*/);
    }

    public FriendsListRequest(final FriendsListParams params, 
                              final @Nullable ImageSizes imageSizes) {
        super(HTTP_METHOD, buildUrl(params, imageSizes));
        mListParams = params;
        mImageSizes = imageSizes;
    }

    /**
     * Skips buildUrl and uses the given URL as is, so the stored params and sizes are not checked
     * against the query it actually carries.
     */
    protected FriendsListRequest(final @Nonnull String requestUrl,
                              final FriendsListParams params,
                              final @Nullable ImageSizes imageSizes) {
        super(HTTP_METHOD, requestUrl);
        mListParams = params;
        mImageSizes = imageSizes;
    }


    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
    }

    @Override
    protected FriendsList parseResponse(final HttpResponse response)
                                                throws IOException, IllegalArgumentException {
        return response.parseAs(FriendsList.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public ImageSizes getImageSizes() {
        return mImageSizes;
    }
    
    /**
     * Returns the params given at construction, possibly null, which the no-argument constructor
     * passes.
     */
    public FriendsListParams getListParams() {
        return mListParams;
    }
}
