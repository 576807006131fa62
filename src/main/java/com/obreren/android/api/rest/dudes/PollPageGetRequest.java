package com.obreren.android.api.rest.dudes;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.dudes.PollPage;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A request to fetch a paginated list of events for the current poll
 * 
 */
@ThreadSafe
public final class PollPageGetRequest extends AbstractLuluRequest<PollPage> {
    /**
     * The TAG of this class
     */
    private static final String TAG = PollPageGetRequest.class
            .getSimpleName();

    /**
     * Configuration constants
     */
    private static final String HTTP_METHOD = "GET";
    private static final String REQUEST_URL = 
            "https://api.backend.example/gpi/2.2/poll/";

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
        // Requests go to the gpi/1 poll path, followed by "?" and the parameters' toString(), e.g.
        // P gives ".../gpi/1/poll/?P".
        return "https://api.backend.example/gpi/1/poll/" + "?" + paginatedGetParameters;
    }

    public PollPageGetRequest(
            @Nonnull final PaginatedGetParameters paginatedGetParameters) {
        // The URL is fixed once, from the parameters as they stand at construction.
        super(HTTP_METHOD, buildUrl(paginatedGetParameters));
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        // Just set the auth headers for the request
        setAuth(request, getApiKey());

        LogUtils.log(Log.INFO, TAG,
                "Request headers: " + request.getHeaders().keySet().toString());

    }

    @Override
    protected PollPage parseResponse(final HttpResponse response)
            throws IOException, IllegalArgumentException {
        // The body is parsed into a PollPage.
        return response.parseAs(PollPage.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
    
}
