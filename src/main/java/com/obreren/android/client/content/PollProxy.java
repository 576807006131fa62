package com.obreren.android.client.content;

import android.util.Log;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.deardude.Poll;
import com.obreren.android.api.model.dudes.PollPage;
import com.obreren.android.api.rest.PollDetailsRequest;
import com.obreren.android.api.rest.dudes.PollPageGetRequest;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Service class to retrieve cached or fresh Polls models from REST APIs
 */
public class PollProxy
        extends AbstractLuluListableContentProxy<Poll, PollPage>
        implements ContentProxy {

    private static final String TAG = PollProxy.class.getSimpleName();

    /** Time before cached polls expire */
    private static final long EXPIRATION = 20 * 60 * 1000;

    /**
     * Up to 50 polls are kept in memory, while pages are limited separately to 30. Entries expire
     * after 1,200,000 ms (20 * 60 * 1000).
     */
    private static final int POLLS_IN_CACHE = 50;

    /**
     * Number of pages stored in the memory cache<br>
     */
    private static final int PAGES_IN_CACHE = 30;

    public static final int POLLS_PER_PAGE = 20;

    /**
     * Creates a proxy to access cached polls, or to fetch new ones from
     * server REST APIs.
     */
    public PollProxy() {
        super(LuluApplication.get(),
                Poll.class,
                POLLS_IN_CACHE,
                PollPage.class,
                PAGES_IN_CACHE,
                "plls",
                EXPIRATION);
    }

    @Override
    protected String generateModelKey(@Nonnull final Poll poll) {
        // The poll ID is the key. invalidatePoll is given this same value.
        return poll.getId();
    }

    /**
     * Retrieves detailed information for poll identified by the given ID.
     * @param action
     *            What to do with the polls cache. E.g. ask for "refresh" to
     *            force fetching fresh results from server.
     * @param pollId
     *            The ID of the poll
     * @return The requested Poll matching the ID if it is found, null
     *         otherwise.
     * @throws LuluAuthenticationException
     *             In case authentication failed.
     * @throws FailedLuluRequestException
     */
    public Poll
            getPoll(@Nullable final ActionType action,
                    @Nonnull final String pollId)
            throws LuluAuthenticationException, FailedLuluRequestException {

        final PollDetailsRequest request = new PollDetailsRequest(pollId);

        return getModel(action, request);
    }

    /**
     * Invalidates cached model obtained by {@link #getPoll(ActionType, String)}
     * matching the provided poll ID.
     * @param pollId
     *            The ID of the poll to invalidate
     */
    public void invalidatePoll(@Nonnull final String pollId) {
        // The ID passed here must equal what generateModelKey returns for the poll, poll.getId().
        invalidateModel(pollId);
    }

    /**
     * Retrieves a PollPage object containing a list of cached Poll objects
     * that match certain pagination parameters (like 'results per page' or
     * 'current page')
     * @param action
     *            What to do with the polls cache. E.g. ask for "refresh" to
     *            force fetching fresh results from server.
     * @param getParams
     *            the pagination parameters to use to obtain the correct page
     * @return A polls page matching the provided parameters.
     * @throws LuluAuthenticationException
     * @throws FailedLuluRequestException
     */
    public PollPage
            getPollPage(@Nullable final ActionType action,
                    @Nonnull final PaginatedGetParameters getParams)
            throws LuluAuthenticationException, FailedLuluRequestException {

        final PollPageGetRequest request = new PollPageGetRequest(getParams);

        return getModelList(action, request);
    }

    /**
     * Runs in background on a different thread.
     * @param pollId
     *            The ID of the poll to prefetch
     * @param force
     *            True to <b>force</b> prefetching even if it is already
     *            contained in the cache.
     */
    public void prefetchPoll(@Nonnull final String pollId,
            final boolean force) {

        // The action is fixed before the Runnable is built so the task captures a final value.
        // Force gives REFRESH, otherwise NORMAL.
        final ActionType action =
                force ? ActionType.REFRESH : ActionType.NORMAL;

        prefetch(new Runnable() {

            @Override
            public void run() {
                // Failures, authentication included, are only logged. Nothing reaches the caller.
                try {
                    getPoll(action, pollId);

                }
                catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        // This is logged after the task is handed off, so it does not mean the fetch succeeded.
        LogUtils.log(Log.VERBOSE, TAG, "Prefetching poll with ID " + pollId);
    }


    /**
     * Runs in background on a different thread.
     * @param page
     *            the page of polls to fetch
     * @param force
     *            True to <b>force</b> prefetching even if it is already
     *            contained in the cache.
     */
    public void prefetchPollsPage(final int page, final boolean force) {

        final ActionType action =
                force ? ActionType.REFRESH : ActionType.NORMAL;

        prefetch(new Runnable() {

            @Override
            public void run() {
                try {
                    // The page size is fixed at POLLS_PER_PAGE = 20. Only the page number comes
                    // from the caller, and it is not checked here.
                    getPollPage(action, new PaginatedGetParameters(
                            POLLS_PER_PAGE, page));

                }
                catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        LogUtils.log(Log.VERBOSE, TAG, "Prefetching list page: " + page);
    }
}
