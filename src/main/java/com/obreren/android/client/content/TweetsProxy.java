package com.obreren.android.client.content;

import android.util.Log;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.tweets.TweetPage;
import com.obreren.android.api.rest.dudes.TweetsGetRequest;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Shared proxy to access tweets both offline (from cache) and online from
 * server REST APIs.
 */
public class TweetsProxy extends AbstractLuluContentProxy<TweetPage> {

    private static final String TAG = TweetsProxy.class.getSimpleName();

    /**
     * Time before cached tweets expire<br>
     * 15 minutes.
     */
    private static final long EXPIRATION = 15 * 60 * 1000;

    private static final int PAGES_IN_CACHE = 1;

    private static final int ITEMS_IN_CACHE = 20;

    public static final int RESULTS_PER_PAGE = 20;


    public TweetsProxy() {
        // Each cached entry is a whole TweetPage, up to 20 of them (ITEMS_IN_CACHE), expiring
        // after 900,000 ms (15 * 60 * 1000).
        super(LuluApplication.get(),
                TweetPage.class,
                ITEMS_IN_CACHE,
                "tweets",
                EXPIRATION,
                LuluApplication.get().getRequestHandler());
    }


    /**
     * Retrieves cached tweet page, or fetches fresh ones if cache is
     * missed or expired.
     * @param action
     *            What to do with the tweets cache. E.g. ask for "refresh" to
     *            force fetching fresh results from server.
     * @param pageParams
     *            the pagination parameters to use to obtain the correct page
     * @return A Tweets page matching the provided parameters.
     * @throws LuluAuthenticationException
     *             In case authentication failed.
     * @throws FailedLuluRequestException
     */
    @CheckForNull
    public TweetPage getTweetPage(@Nullable final ContentProxy.ActionType action,
            @Nullable final PaginatedGetParameters pageParams)
            throws LuluAuthenticationException, FailedLuluRequestException {
        // pageParams may be null and is handed to the request unchanged.
        final TweetsGetRequest request = new TweetsGetRequest(pageParams);

        // This uses getModel, not getModelList, in line with the single-model base class.
        return getModel(action, request);
    }

    /**
     * Runs in background on a different thread.
     * @param page
     *            the page of tweets to fetch
     * @param force
     *            True to <b>force</b> prefetching even if it is already
     *            contained in the cache.
     */
    public void prefetchTweetPage(final int page, final boolean force) {

        final ContentProxy.ActionType action =
                force ? ContentProxy.ActionType.REFRESH : ContentProxy.ActionType.NORMAL;

        prefetch(new Runnable() {

            @Override
            public void run() {
                try {
                    // The page size is fixed at 20 (RESULTS_PER_PAGE). Only the page number comes
                    // from the caller.
                    getTweetPage(
                            action,
                            new PaginatedGetParameters(RESULTS_PER_PAGE, page));

                }
                catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        // The message has no page number, so prefetches of different pages log the same line.
        LogUtils.log(Log.VERBOSE, TAG, "Prefetching Activity Feed List");
    }
}
