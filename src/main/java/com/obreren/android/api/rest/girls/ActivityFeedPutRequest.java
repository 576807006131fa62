/*
 * Sends an authenticated PUT to the activity feed endpoint with a JSON body built from an
 * ActivityFeedsReadPayload, and parses the reply as an ActivityFeedList. The payload is checked
 * and stored at construction. It is serialized each time configRequest runs, which also logs the
 * header names and the body.
 */
package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.json.jackson.JacksonHttpContent;
import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.common.base.Preconditions;
import com.obreren.android.api.model.activityfeed.ActivityFeedList;
import com.obreren.android.api.model.activityfeed.ActivityFeedsReadPayload;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class ActivityFeedPutRequest extends AbstractLuluRequest<ActivityFeedList> {

    private static final String TAG = ActivityFeedPutRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "PUT";

    private static final String REQUEST_URL = "https://api.dating-service.example/api/4.2/me/activity/";

    /** The payload sent as request content */
    private final ActivityFeedsReadPayload mPayload;

    /**
     * Generic request
     */
    public ActivityFeedPutRequest(@Nonnull final ActivityFeedsReadPayload payload) {
        super(HTTP_METHOD, REQUEST_URL);
        // Fails fast with NullPointerException at construction, so configRequest can assume a
        // payload is present.
        Preconditions.checkNotNull(payload);
        mPayload = payload;
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
        // The content must be set before the log line below, whose cast assumes it is a
        // JacksonHttpContent; getData() there prints the payload being sent.
        request.setContent(JacksonJsonManager.buildHttpContent(mPayload));
        LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().keySet().toString());
        LogUtils.log(Log.INFO, TAG, "Request content: " + ((JacksonHttpContent) request.getContent()).getData());
    }

    @Override
    protected ActivityFeedList parseResponse(HttpResponse response) throws IOException, IllegalArgumentException {
        return response.parseAs(ActivityFeedList.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
