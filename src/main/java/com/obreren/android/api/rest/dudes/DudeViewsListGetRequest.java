package com.obreren.android.api.rest.dudes;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.dudes.DudeViewsList;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Fetches one page of DudeViewsList from the me/views endpoint. All state is static and final.
 */
@ThreadSafe
public final class DudeViewsListGetRequest extends
        AbstractLuluRequest<DudeViewsList> {
    /**
     * The TAG of this class
     */
    private static final String TAG = DudeViewsListGetRequest.class
            .getSimpleName();

    /**
     * Configuration constants
     */
    private static final String HTTP_METHOD = "GET";
    private static final String REQUEST_URL = "https://api.backend.example/gpi/2.2/me/views/";

    /**
     * Builds the URL for this request. A helper if you want to pre-generate the
     * url to fill a cache, or make HTTP requests indepedently of
     * LuluApiRequest.
     * 
     * @param paginatedGetParameters
     *            the parameters (may NOT be null)
     * @return the request URL
     */
    public static String buildUrl(
            @Nonnull final PaginatedGetParameters paginatedGetParameters) {
        // "?" is always appended, and the parameters' toString() forms the query, e.g. P gives
        // ".../me/views/?P". A null argument yields the literal text "?null".
        return REQUEST_URL + "?" + paginatedGetParameters;
    }

    public DudeViewsListGetRequest(
            @Nonnull final PaginatedGetParameters paginatedGetParameters) {
        // The URL is fixed at construction from the parameters' current string form.
        super(HTTP_METHOD, buildUrl(paginatedGetParameters));
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        // Just set the auth headers for the request
        setAuth(request, getApiKey());

        LogUtils.log(Log.INFO, TAG,
                "Request header names: " + request.getHeaders().keySet().toString());
    }

    @Override
    protected DudeViewsList parseResponse(final HttpResponse response)
            throws IOException, IllegalArgumentException {
        // The body is parsed into a DudeViewsList.
        return response.parseAs(DudeViewsList.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
