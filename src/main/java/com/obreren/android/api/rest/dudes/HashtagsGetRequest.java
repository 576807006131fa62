package com.obreren.android.api.rest.dudes;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.dudes.HashtagsChoices;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Request to get the predefined list of hashtags for the current dude,
 * depending on the hashtag type
 * 
 */
@ThreadSafe
public class HashtagsGetRequest extends AbstractLuluRequest<HashtagsChoices> {

    /**
     * The TAG of this class
     */
    private static final String TAG = HashtagsGetRequest.class.getSimpleName();

    /**
     * Configuration constants
     */
    private static final String HTTP_METHOD = "GET";
    /**
     * The hashtag type's value fills the single path segment.
     */
    private static final String REQUEST_URL = "https://api.backend.example/gpi/2.2/taglist/%s/";

    /**
     * Builds the URL for this request. A helper if you want to pre-generate the
     * url to fill a cache, or make HTTP requests indepedently of
     * LuluApiRequest.
     * 
     * @param hashtagType
     *            the hashtagtype identifying the request
     * @return the request URL
     */
    public static String buildUrl(@Nonnull final HashtagsChoices.HashtagType hashtagType) {
        // Locale.US keeps formatting locale-independent, e.g. a value "v" gives ".../taglist/v/".
        return String.format(Locale.US, REQUEST_URL, hashtagType.getValue());
    }

    public HashtagsGetRequest(@Nonnull final HashtagsChoices.HashtagType hashtagType) {
        // A null hashtagType throws NullPointerException in buildUrl, before the superclass
        // constructor runs.
        super(HTTP_METHOD, buildUrl(hashtagType));
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        // Set the auth key
        setAuth(request, getApiKey());
        
        LogUtils.log(Log.INFO, TAG,
                "Request headers: " + request.getHeaders().keySet().toString());
    }

    @Override
    protected HashtagsChoices parseResponse(final HttpResponse response)
            throws IOException, IllegalArgumentException {
        // The body is parsed into the HashtagsChoices for the requested type.
        return response.parseAs(HashtagsChoices.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
