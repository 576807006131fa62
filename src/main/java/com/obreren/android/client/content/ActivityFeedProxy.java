/*
 * Caches activity feed pages as ActivityFeedListPage models in the "actvfd" disk folder, with a
 * 15-minute expiration. getActivityFeedList wraps the pagination parameters in an
 * ActivityFeedListRequest and goes through the inherited getModel. That means authentication and
 * failed-request errors propagate and other failures give null. prefetchActivityFeedList runs the
 * same call through prefetch and only logs failures.
 */
package com.obreren.android.client.content;

import android.util.Log;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.activityfeed.ActivityFeedListPage;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.api.rest.girls.ActivityFeedListRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class ActivityFeedProxy extends AbstractLuluContentProxy<ActivityFeedListPage> {

    private static final String TAG = ActivityFeedProxy.class.getSimpleName();

    // 15 minutes
    private static final long EXPIRATION = 15 * 60 * 1000L;

    private static final int PAGES_IN_CACHE = 1;
    public static final int RESULTS_PER_PAGE = 20;
    /**
     * 1 * 20 = 20, passed as the memory cache capacity; each entry is a whole page.
     */
    private static final int ITEMS_IN_CACHE = PAGES_IN_CACHE * RESULTS_PER_PAGE;

    public ActivityFeedProxy() {
        super(
                LuluApplication.get(),
                ActivityFeedListPage.class,
                ITEMS_IN_CACHE,
                "actvfd",
                EXPIRATION,
                LuluApplication.get().getRequestHandler());
    }

    @CheckForNull
    public ActivityFeedListPage getActivityFeedList(@Nullable final ContentProxy.ActionType actionType,
            @Nullable final PaginatedGetParameters parameters)
            throws LuluAuthenticationException, FailedLuluRequestException {

        final ActivityFeedListRequest request = new ActivityFeedListRequest(parameters);
        return this.getModel(actionType, request);
    }

    public void prefetchActivityFeedList(final int pageNumber, final boolean refresh) {

        // refresh true maps to REFRESH and false to NORMAL; both are passed straight to getModel.
        final ContentProxy.ActionType action = refresh ? ContentProxy.ActionType.REFRESH : ContentProxy.ActionType.NORMAL;

        prefetch(new Runnable() {

            @Override
            public void run() {
                // Every exception is caught here, including authentication errors, so a failed
                // prefetch is only logged.
                try {
                    getActivityFeedList(action,
                            new PaginatedGetParameters(RESULTS_PER_PAGE, pageNumber));
                } catch (final Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        // Logged right after handing the task to prefetch, not when the fetch finishes.
        LogUtils.log(Log.VERBOSE, TAG, "Prefetching Activity Feed List");
    }
}
