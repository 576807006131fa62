/*
 * Fetches one page of the current user's activity feed with an authenticated GET and parses the
 * reply into an ActivityFeedListPage. Paging and filter options, when given, become a query string
 * once, at construction, so the URL stays fixed for the life of the request.
 */
package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.activityfeed.ActivityFeedListPage;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class ActivityFeedListRequest extends AbstractLuluRequest<ActivityFeedListPage> {

    private static final String TAG = ActivityFeedListRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";

    /** The request (type) identifier for this end point */
    private static final String REQUEST_URL = "https://api.dating-service.example/api/4.2/me/activity/";

    /**
     * Uses the toString() form of PaginatedGetParameters as the query text. Null params give the
     * bare endpoint; otherwise the URL is the endpoint, then '?', then that text, e.g. params
     * whose string form is "x=1" give .../me/activity/?x=1.
     */
    public static String buildUrl(@CheckForNull PaginatedGetParameters listParams) {
        final StringBuilder urlBuilder = new StringBuilder(REQUEST_URL);

        if (listParams != null) {
            urlBuilder.append("?" + listParams);
        }

        return urlBuilder.toString();
    }

    /**
     * Generic request without filters nor limit
     */
    public ActivityFeedListRequest() {
        // Null means no query string at all, not an empty one.
        this(null);
    }

    /**
     * Generic request
     *
     * @param listParams
     *          the filters to be set as query parameters
     */
    public ActivityFeedListRequest(@Nullable PaginatedGetParameters listParams) {
        super(HTTP_METHOD, buildUrl(listParams));
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
        LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().keySet().toString());
    }

    @Override
    protected ActivityFeedListPage parseResponse(HttpResponse response) throws IOException, IllegalArgumentException {
        return response.parseAs(ActivityFeedListPage.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
