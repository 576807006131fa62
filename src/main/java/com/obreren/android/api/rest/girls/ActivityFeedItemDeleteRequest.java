/*
 * Sends an authenticated DELETE for one activity feed item, whose id is placed in the URL path.
 * configRequest adds auth from the API key and logs the header names. The response body is not
 * parsed, so callers get null on success.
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

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class ActivityFeedItemDeleteRequest extends AbstractLuluRequest<LuluModel> {

    private static final String TAG = ActivityFeedItemDeleteRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "DELETE";

    private static final String REQUEST_URL = "https://api.dating-service.example/api/4.2/me/activity/%s/";

    public static String buildUrl(@Nonnull final String activityFeedItemId) {
        // Locale.US keeps formatting independent of the device locale; the id fills the single %s
        // slot as given, e.g. "abc" gives .../me/activity/abc/.
        return String.format(Locale.US, REQUEST_URL, activityFeedItemId);
    }

    /**
     * Generic request
     */
    public ActivityFeedItemDeleteRequest(@Nonnull final String activityFeedItemId) {
        super(HTTP_METHOD, buildUrl(activityFeedItemId));
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
        LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().keySet().toString());
    }

    @Override
    protected LuluModel parseResponse(HttpResponse response) throws IOException, IllegalArgumentException {
        // No body is read, so null is the only success value.
        return null;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
