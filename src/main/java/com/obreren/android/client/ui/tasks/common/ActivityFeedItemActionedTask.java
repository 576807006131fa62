package com.obreren.android.client.ui.tasks.common;

import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.activityfeed.ActivityFeedItem;
import com.obreren.android.api.rest.girls.ActivityFeedItemPutRequest;
import com.obreren.android.client.content.ActivityFeedProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.Nonnull;

/**
 * Notifies the server that the <strong>activity feed item</strong> has been
 * actioned.
 * 
 */
public class ActivityFeedItemActionedTask extends LuluAsyncTask<Void, ActivityFeedItem> {

    private final String mActivityFeedItemId;
    private final ActivityFeedProxy mProxy;
    private final ContentLoader.RequestHandler mRequestHandler;

    /**
     * Creates a task that marks an {@link ActivityFeedItem} as actioned
     * 
     * @param activityItemId the id of the activity feed item
     */
    public ActivityFeedItemActionedTask(@Nonnull final String activityItemId) {
        mActivityFeedItemId = activityItemId;

        // The proxy and request handler are looked up when the task is built, so the application
        // instance must already exist at construction time.
        final LuluApplication luluApplication = LuluApplication.get();
        mProxy = (ActivityFeedProxy) luluApplication.getContent(ContentManager.Content.ACTIVITY_FEED);
        mRequestHandler = luluApplication.getRequestHandler();
    }

    @Override
    protected ActivityFeedItem doInBackground(final LuluActivity... params) {
        ActivityFeedItem activityFeedItem = null;
        try {
            ActivityFeedItemPutRequest request = new ActivityFeedItemPutRequest(mActivityFeedItemId);
            // The response is an ActivityFeedItem. Any failure, a wrong type included, is passed
            // to handleExceptions with the first activity, so callers must pass at least one.
            activityFeedItem = mRequestHandler.execRequest(request);
        } catch (Exception e) {
            handleExceptions(e, params[0]);
        }
        // If we return not null, clear the cache.
        if (activityFeedItem != null) {
            mProxy.clearCache();
        }

        return activityFeedItem;
    }

}
