/*
 * Sends an authenticated PUT to one activity feed item's URL and parses the reply as that item.
 * configRequest sets no request content, only auth from the API key plus a log of the header
 * names, so the id in the path is the only data this class sends.
 */
package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.activityfeed.ActivityFeedItem;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class ActivityFeedItemPutRequest extends AbstractLuluRequest<ActivityFeedItem> {

    private static final String TAG = ActivityFeedItemPutRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "PUT";

    private static final String REQUEST_URL = "https://api.dating-service.example/api/4.2/me/activity/%s/";

    public static String buildUrl(@Nonnull final String activityFeedItemId) {
        // Locale.US keeps formatting independent of the device locale; the id is inserted
        // verbatim, e.g. "42" yields .../me/activity/42/.
        return String.format(Locale.US, REQUEST_URL, activityFeedItemId);
    }

    /**
     * Generic request
     */
    public ActivityFeedItemPutRequest(@Nonnull final String activityFeedItemId) {
        super(HTTP_METHOD, buildUrl(activityFeedItemId));
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
        LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().keySet().toString());
    }

    @Override
    protected ActivityFeedItem parseResponse(final HttpResponse response)
            throws IOException, IllegalArgumentException {
        // parseAs maps the response body onto an ActivityFeedItem using the request's parser.
        return response.parseAs(ActivityFeedItem.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
