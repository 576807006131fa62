package com.obreren.android.client.content;

import android.util.Log;

import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.wikidate.hashtags.HashtagsReview;
import com.obreren.android.api.model.wikidate.hashtags.HashtagsReviewsList;
import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.api.model.wikidate.review.GuyReviewList;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.api.rest.girls.GuyHashtagsReviewListRequest;
import com.obreren.android.api.rest.girls.GuyHashtagsReviewRequest;
import com.obreren.android.api.rest.girls.GuyMyReviewRequest;
import com.obreren.android.api.rest.girls.GuyReviewListRequest;
import com.obreren.android.api.rest.girls.GuyReviewRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Allows to get cached guy reviews models or to fetch fresh ones
 */
public final class GuyReviewsProxy
        extends AbstractLuluListableContentProxy<GuyReview, GuyReviewList> {

    private static final String TAG = GuyReviewsProxy.class.getSimpleName();

    /**
     * Time before cached Guy reviews expires<br>
     * 15 minutes.
     */
    private static final long EXPIRATION = 15 * 60 * 1000;

    /** Number of reviews stored in the memory cache */
    private static final int REVIEWS_IN_CACHE = 10 * 60;

    /**
     * Number of pages stored in the memory cache<br>
     */
    private static final int PAGES_IN_CACHE = 30;

    /**
     * Number of reviews per page that will be fetched<br>
     * And displayed in a scrolling list.
     */
    public static final int REVIEWS_PER_PAGE = 20;

    /**
     * The nested proxy has its own caches for hashtags reviews. It is final and created once per
     * instance, and every clear override below forwards to it.
     */
    @Nonnull
    private final HashtagsReviewsProxy mHashtagsReviewsProxy;

    public GuyReviewsProxy() {
        // Caches up to 600 reviews (10 * 60) and 30 pages, with entries expiring after 900,000 ms
        // (15 * 60 * 1000). The string argument here differs from the one the nested hashtags
        // proxy passes.
        super(LuluApplication.get(),
                GuyReview.class,
                REVIEWS_IN_CACHE,
                GuyReviewList.class,
                PAGES_IN_CACHE,
                "grvws",
                EXPIRATION);

        // This is set only after super() returns. Any overridden clear method called from the base
        // constructor would find this field still null.
        mHashtagsReviewsProxy = new HashtagsReviewsProxy();
    }

    @Override
    protected String generateModelKey(final GuyReview model) {
        // The key is the review ID alone. The guy ID used to fetch the review is not part of it.
        return model.getId();
    }

    /**
     * Retrieves cached reviews for a certain guy, or fetches fresh ones if
     * cache is missed or expired.
     * @param action
     *            What to do with the reviews cache. E.g. ask for "refresh" to
     *            force fetching fresh results from server.
     * @param guyId
     *            ID of the guy to retrieve the review of
     * @param reviewId
     *            ID of the review to obtain
     * @return A guy review object matching the guy/review ID pair.
     * @throws LuluAuthenticationException
     *             In case authentication failed.
     * @throws FailedLuluRequestException
     */
    @CheckForNull
    public GuyReview
            getReview(@Nullable final ContentProxy.ActionType action,
                    @Nonnull final String guyId,
                    @Nonnull final String reviewId)
            throws LuluAuthenticationException, FailedLuluRequestException {

        final GuyReviewRequest request = new GuyReviewRequest(guyId, reviewId);

        return getModel(action, request);
    }

    /**
     * Retrieves the current user's own review of a certain guy, or fetches
     * a fresh one if cache is missed or expired.
     * @param action
     *            What to do with the reviews cache. E.g. ask for "refresh" to
     *            force fetching fresh results from server.
     * @param guyId
     *            ID of the guy to retrieve the review of
     * @return The current logged in user's guy review object for the user with
     *         the provided guy/user ID, or null if no review is available.
     * @throws LuluAuthenticationException
     *             In case authentication failed.
     * @throws FailedLuluRequestException
     */
    @CheckForNull
    public GuyReview getMyReview(@Nullable final ContentProxy.ActionType action,
            @Nonnull final String guyId)
            throws LuluAuthenticationException, FailedLuluRequestException {

        // Only the guy ID is sent. The request targets the current user's own review, so no review
        // ID is needed.
        final GuyMyReviewRequest request = new GuyMyReviewRequest(guyId);

        return getModel(action, request);
    }

    /**
     * Retrieves cached list of reviews for a certain guy, or fetches fresh
     * ones if cache is missed or expired.
     * @param action
     *            What to do with the reviews cache. E.g. ask for "refresh" to
     *            force fetching fresh results from server.
     * @param guyId
     *            ID of the guy to retrieve the reviews list of
     * @param pageParams
     *            The parameters to use to get results for the correct page.
     * @return A guy reviews page matching the provided parameters.
     * @throws LuluAuthenticationException
     * @throws FailedLuluRequestException
     */
    @CheckForNull
    public GuyReviewList getGuyReviewsList(@Nullable final ContentProxy.ActionType action,
            @Nonnull final String guyId,
            @Nonnull final PaginatedGetParameters pageParams)
            throws LuluAuthenticationException, FailedLuluRequestException {

        final GuyReviewListRequest request =
                new GuyReviewListRequest(guyId, pageParams);

        // This uses the list path, which matches the GuyReviewList page type given to the
        // constructor.
        return getModelList(action, request);
    }

    /**
     * Prefetch a single guy review giving its ID.<br>
     * Runs in background on a different thread.
     * @param guyId
     *            The ID of the guy that receive this review.
     * @param reviewId
     *            The ID of the review to prefetch.
     * @param force
     *            True to <b>force</b> prefetching even if it is already
     *            contained in the cache.
     */
    public void prefetchGuyReview(@Nonnull final String guyId,
            @Nonnull final String reviewId,
            final boolean force) {
        // The action is fixed before the Runnable is built so the task captures a final value.
        // Force gives REFRESH, otherwise NORMAL.
        final ContentProxy.ActionType action =
                force ? ContentProxy.ActionType.REFRESH : ContentProxy.ActionType.NORMAL;

        prefetch(new Runnable() {

            @Override
            public void run() {
                // Any exception, authentication failures included, is only logged. A failed
                // prefetch never reaches the caller.
                try {
                    getReview(action, guyId, reviewId);

                }
                catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        // This is logged right after the task is handed to prefetch(), so it does not mean the
        // fetch succeeded.
        LogUtils.log(Log.VERBOSE,
                TAG,
                "Prefetching guy review with ID " + reviewId);
    }

    /**
     * Prefetch ALL review pages for the given guy.<br>
     * Runs in background on a different thread.
     * @param guyId
     *            The ID of the guy to prefetch his/her reviews
     * @param force
     *            True to <b>force</b> prefetching even if it is already
     *            contained in the cache.
     */
    public void prefetchGuyReviewsList(@Nonnull final String guyId,
            final boolean force) {

        final ContentProxy.ActionType action =
                force ? ContentProxy.ActionType.REFRESH : ContentProxy.ActionType.NORMAL;

        prefetch(new Runnable() {

            @Override
            public void run() {
                try {
                    // Pages are numbered from 1 here, with 20 reviews per page (REVIEWS_PER_PAGE).
                    // The parameters are created inside run(), so each task walks its own page
                    // counter.
                    PaginatedGetParameters pageParams =
                            new PaginatedGetParameters(REVIEWS_PER_PAGE, 1);
                    GuyReviewList gRevList = null;
                    // The do-while always fetches page 1. The walk stops on a null page or when a
                    // page has no next link. incrementPage also runs after the last fetch, but
                    // that value is never used.
                    do {
                        gRevList =
                                getGuyReviewsList(action, guyId, pageParams);
                        pageParams.incrementPage();

                    } while (gRevList != null && gRevList.getNext() != null);
                }
                catch (Exception e) {
                    // An exception on any page ends the walk, so later pages are not fetched.
                    LogUtils.logException(e);
                }
            }
        });

        LogUtils.log(Log.VERBOSE,
                TAG,
                "Prefetching list page for guy with ID " + guyId);
    }

    /**
     * Retrieves cached hashtags review related to this guy&user review, or
     * fetches fresh ones if cache is missed or expired.
     * @param action
     *            What to do with the reviews cache. E.g. ask for "refresh" to
     *            force fetching fresh results from server.
     * @param guyId
     *            ID of the guy to retrieve the hashtags review of
     * @param hashtagsReviewId
     *            ID of the review to obtain
     * @return A guy's hashtags review object matching the guy/review ID pair.
     * @throws LuluAuthenticationException
     *             In case authentication failed.
     * @throws FailedLuluRequestException
     */
    @CheckForNull
    public HashtagsReview getHashtagsReview(@Nullable final ContentProxy.ActionType action,
            @Nonnull final String guyId,
            @Nonnull final String hashtagsReviewId)
            throws LuluAuthenticationException, FailedLuluRequestException {

        // This delegates to the nested proxy, so hashtags reviews are held in its caches, not in
        // this proxy's.
        return mHashtagsReviewsProxy.getHashtagsReview(action,
                guyId,
                hashtagsReviewId);
    }

    /**
     * Retrieves cached list of hashtags reviews, or fetches fresh ones if
     * cache is missed or expired.
     * @param action
     *            What to do with the reviews cache. E.g. ask for "refresh" to
     *            force fetching fresh results from server.
     * @param guyId
     *            ID of the guy to retrieve the reviews list of
     * @param pageParams
     *            The parameters to use to get results for the correct page.
     * @return A guy reviews page matching the provided parameters.
     * @throws LuluAuthenticationException
     * @throws FailedLuluRequestException
     */
    @CheckForNull
    public HashtagsReviewsList getHashtagsReviewsList(
            @Nullable final ContentProxy.ActionType action,
            @Nonnull final String guyId,
            @Nonnull final PaginatedGetParameters pageParams)
            throws LuluAuthenticationException, FailedLuluRequestException {

        return mHashtagsReviewsProxy.getHashtagsReviewsList(action,
                guyId,
                pageParams);
    }

    /**
     * In addition to base {@link #clearListCache()}, also forces the
     * associated hashtags reviews cache to be cleared
     * @param alsoHashtagsReviewsCache
     *            True to clear the hashtags reviews list cache as well
     */
    public void clearListCache(final boolean alsoHashtagsReviewsCache) {
        // This proxy's list cache is cleared first. The nested proxy's list cache is cleared only
        // when the flag is true.
        super.clearListCache();
        if (alsoHashtagsReviewsCache) {
            mHashtagsReviewsProxy.clearListCache();
        }
    }

    /**
     * In addition to base {@link #clearMemoryCache()}, also forces
     * the associated hashtags reviews proxy to clear its memory cache
     */
    @Override
    public void clearMemoryCache() {
        // Unlike clearListCache(boolean), a memory clear always cascades to the nested proxy.
        super.clearMemoryCache();
        mHashtagsReviewsProxy.clearMemoryCache();
    }

    /**
     * In addition to base {@link #scheduleClearDiskCache()}, also forces the
     * associated hashtags reviews proxy to clear its disk cache
     */
    @Override
    public void scheduleClearDiskCache() {
        // This proxy is scheduled first, then the nested one. Disk clears always cascade.
        super.scheduleClearDiskCache();
        mHashtagsReviewsProxy.scheduleClearDiskCache();
    }

    /**
     * In addition to base {@link #clearDiskCache(DiskCache.DiskCacheClearMode)},
     * also forces the associated hashtags reviews proxy to clear its disk
     * cache according to the provided mode.
     * @param mode
     *            the clear mode to apply
     */
    @Override
    public void clearDiskCache(final DiskCache.DiskCacheClearMode mode) {
        super.clearDiskCache(mode);

        // The same mode is applied to the nested proxy.
        mHashtagsReviewsProxy.clearDiskCache(mode);
    }


    /**
     * Inner shared class to handle hashtags reviews caching
     */
    private static class HashtagsReviewsProxy
            extends AbstractLuluListableContentProxy<HashtagsReview, HashtagsReviewsList> {

        /**
         * Time before cached Guy hashtags reviews expires<br>
         * 15 minutes.
         */
        private static final long EXPIRATION = 15 * 60 * 1000;

        /** Number of hashtags reviews stored in the memory cache */
        private static final int HASHTAGS_REVIEWS_IN_CACHE = 10 * 60;

        /**
         * Number of pages stored in the memory cache<br>
         */
        private static final int PAGES_IN_CACHE = 30;


        /**
         * Number of hashtags reviews per page that will be fetched<br>
         * And displayed in a scrolling list.
         */
        public static final int HASHTAG_REVIEWS_PER_PAGE = 20;

        public HashtagsReviewsProxy() {
            // Same limits as the outer proxy: 600 hashtags reviews, 30 pages and a 900,000 ms
            // expiry, under its own string argument.
            super(LuluApplication.get(),
                    HashtagsReview.class,
                    HASHTAGS_REVIEWS_IN_CACHE,
                    HashtagsReviewsList.class,
                    PAGES_IN_CACHE,
                    "ghshtgsrvws",
                    EXPIRATION);
        }

        @Override
        protected String generateModelKey(final HashtagsReview model) {
            // Keyed by the hashtags review ID alone, the same scheme as GuyReview.
            return model.getId();
        }

        /**
         * Retrieves cached hashtags review related to this guy&user review, or
         * fetches fresh ones if cache is missed or expired.
         * @param action
         *            What to do with the reviews cache. E.g. ask for "refresh" to
         *            force fetching fresh results from server.
         * @param guyId
         *            ID of the guy to retrieve the hashtags review of
         * @param hashtagsReviewId
         *            ID of the review to obtain
         * @return A guy's hashtags review object matching the guy/review ID
         *         pair.
         * @throws LuluAuthenticationException
         *             In case authentication failed.
         * @throws FailedLuluRequestException
         */
        @CheckForNull
        public HashtagsReview getHashtagsReview(@Nullable final ContentProxy.ActionType action,
                @Nonnull final String guyId,
                @Nonnull final String hashtagsReviewId)
                throws LuluAuthenticationException, FailedLuluRequestException {

            final GuyHashtagsReviewRequest request =
                    new GuyHashtagsReviewRequest(guyId, hashtagsReviewId);

            return getModel(action, request);
        }

        /**
         * Retrieves cached list of hashtags reviews, or fetches fresh ones if
         * cache is missed or expired.
         * @param action
         *            What to do with the reviews cache. E.g. ask for "refresh" to
         *            force fetching fresh results from server.
         * @param guyId
         *            ID of the guy to retrieve the reviews list of
         * @param pageParams
         *            The parameters to use to get results for the correct page.
         * @return A guy reviews page matching the provided parameters.
         * @throws LuluAuthenticationException
         * @throws FailedLuluRequestException
         */
        @CheckForNull
        public HashtagsReviewsList getHashtagsReviewsList(
                @Nullable final ContentProxy.ActionType action,
                @Nonnull final String guyId,
                @Nonnull final PaginatedGetParameters pageParams)
                throws LuluAuthenticationException, FailedLuluRequestException {

            final GuyHashtagsReviewListRequest request =
                    new GuyHashtagsReviewListRequest(guyId, pageParams);

            return getModelList(action, request);
        }
    }
}
