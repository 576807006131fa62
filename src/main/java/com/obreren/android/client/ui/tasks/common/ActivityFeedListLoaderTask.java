/*
 * Loads one page of the activity feed off the UI thread. It asks the activity-feed proxy, taken
 * from the application at construction, using the task's action and the paging parameters it was
 * given. Any failure goes to handleExceptions with the first activity argument, and the page
 * returned is then null.
 */
package com.obreren.android.client.ui.tasks.common;

import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.activityfeed.ActivityFeedListPage;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ActivityFeedProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.Nonnull;

/**
 * Retrieves a page of {@link ActivityFeedListPage}
 */
public class ActivityFeedListLoaderTask extends LuluAsyncTask<Void, ActivityFeedListPage> {

    private final PaginatedGetParameters mListParams;
    private final ActivityFeedProxy mActivityFeedProxy;

    /**
     * Retrieves a page of {@link ActivityFeedListPage}
     * 
     * @param listParams the parameters of the list request
     */
    public ActivityFeedListLoaderTask(@Nonnull final PaginatedGetParameters listParams) {
        mListParams = listParams;

        mActivityFeedProxy = (ActivityFeedProxy) LuluApplication.get().getContent(
                ContentManager.Content.ACTIVITY_FEED);
    }

    @Override
    protected ActivityFeedListPage doInBackground(final LuluActivity... params) {
        ActivityFeedListPage activityFeedListPage = null;
        try {
            activityFeedListPage = mActivityFeedProxy.getActivityFeedList(getAction(), mListParams);
        } catch (Exception e) {
            // params[0] is read only when the request fails, so a call with no activities goes
            // unnoticed until something throws.
            handleExceptions(e, params[0]);
        }

        return activityFeedListPage;
    }
}
