/*
 * Fetches the review hashtag catalogue with an authenticated GET and parses it into
 * HashtagsQualities. The URL takes no parameters, so every instance calls the same endpoint.
 * configRequest only adds auth from the API key and logs the header names.
 */
package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.wikidate.hashtags.HashtagsQualities;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class AvailableHashtagsRequest extends AbstractLuluRequest<HashtagsQualities> {

    private static final String TAG = AvailableHashtagsRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";

    private static final String REQUEST_URL = "https://api.dating-service.example/api/4.2/review/hashtag/";

    public static String buildUrl() {
        // The template has no format slots, so String.format returns it unchanged and buildUrl()
        // always equals REQUEST_URL.
        return String.format(Locale.US, REQUEST_URL);
    }

    /**
     * Generic request
     */
    public AvailableHashtagsRequest() {
        super(HTTP_METHOD, buildUrl());
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
        LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().keySet().toString());
    }

    @Override
    protected HashtagsQualities parseResponse(HttpResponse response) throws IOException, IllegalArgumentException {
        return response.parseAs(HashtagsQualities.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
