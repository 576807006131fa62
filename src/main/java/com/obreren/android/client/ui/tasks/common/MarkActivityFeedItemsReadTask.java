package com.obreren.android.client.ui.tasks.common;

import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.activityfeed.ActivityFeedList;
import com.obreren.android.api.model.activityfeed.ActivityFeedsReadPayload;
import com.obreren.android.api.rest.girls.ActivityFeedPutRequest;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.Nonnull;

/**
 * Sends a {@link ActivityFeedPutRequest} to the server
 */
public class MarkActivityFeedItemsReadTask extends LuluAsyncTask<Void, ActivityFeedList> {

    private final ActivityFeedsReadPayload mPayload;
    private final ContentLoader.RequestHandler mRequestHandler;

    /**
     * Creates a new task to send the PUT request
     * 
     * @param payload the kind and ids of the objects that we want to mark as
     *            read
     */
    public MarkActivityFeedItemsReadTask(@Nonnull final ActivityFeedsReadPayload payload) {
        mPayload = payload;

        final LuluApplication luluApplication = LuluApplication.get();
        // Only the request handler is kept. Unlike the actioned task, no cached feed is cleared
        // after items are marked read.
        mRequestHandler = luluApplication.getRequestHandler();
    }

    @Override
    protected ActivityFeedList doInBackground(final LuluActivity... params) {
        // Send the request
        ActivityFeedPutRequest request = new ActivityFeedPutRequest(mPayload);
        // The request is built above, outside the try, so an exception from its constructor
        // escapes instead of reaching handleExceptions.
        ActivityFeedList readActivities = null;
        try {
            // The response is read as an ActivityFeedList. Failures go to handleExceptions with
            // params[0], so at least one activity must be passed.
            readActivities = mRequestHandler.execRequest(request);
        } catch (Exception e) {
            handleExceptions(e, params[0]);
        }

        // Null when the request failed.
        return readActivities;
    }

}
