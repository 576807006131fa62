/*
 * Removes a guy from the current user's favourites with an authenticated DELETE to a URL holding
 * the guy's id. configRequest adds auth from the API key and logs the header names. The response
 * body is ignored and null is returned as the result.
 */
package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class GuyFavoriteDeleteRequest extends AbstractLuluRequest<LuluModel> {

    private static final String TAG = GuyFavoriteDeleteRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "DELETE";

    private static final String REQUEST_URL = "https://api.dating-service.example/api/4.2/me/favorite/%s/";

    public static String buildUrl(final String guyId) {
        // The id is formatted in as given using Locale.US, e.g. "99" gives .../me/favorite/99/.
        return String.format(Locale.US, REQUEST_URL, guyId);
    }

    /**
     * Generic request
     */
    public GuyFavoriteDeleteRequest(final String guyId) {
        super(HTTP_METHOD, buildUrl(guyId));
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
        LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().keySet().toString());
    }

    @Override
    protected LuluModel parseResponse(HttpResponse response) throws IOException, IllegalArgumentException {
        // Nothing is parsed, so a successful delete always yields null.
        return null;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
