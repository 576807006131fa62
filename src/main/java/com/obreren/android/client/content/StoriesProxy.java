package com.obreren.android.client.content;

import android.content.Context;
import android.util.Log;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.stories.StoriesPage;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.api.rest.StoriesPageGetRequest;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Service class to retrieve cached or fresh stories models from REST APIs.
 */
public class StoriesProxy extends AbstractLuluListableContentProxy<Story, StoriesPage> {

    private static final String TAG = StoriesProxy.class.getSimpleName();

    /** Time before cached stories expire */
    private static final long EXPIRATION = 60 * 60 * 1000;

    /** Number of cached stories to keep in memory */
    private static final int STORIES_IN_CACHE = 10 * 60;

    /**
     * Number of pages stored in the memory cache<br>
     */
    private static final int PAGES_IN_CACHE = 30;

    /**
     * Number of stories per page that will be fetched<br>
     * And displayed in a scrolling list.
     */
    public static final int STORIES_PER_PAGE = 20;

    /**
     * Object that indicates what size image to get for the stories images.
     * It is associated to the requests to ask for the images in the correct
     * size.
     */
    private final ImageSizes mImageSizes;


    /**
     * Creates an object to fetch cached stories, or to obtain fresh ones
     * from server REST APIs, with pagination.
     * Cached objects lists are per-page.
     * @param context
     *            not used; image sizes are taken from the full screen size
     */
    public StoriesProxy(@Nonnull Context context) {
        // Caches up to 600 stories (10 * 60) and 30 pages, with entries expiring after 3,600,000
        // ms (60 * 60 * 1000). The context argument is ignored in favour of LuluApplication.get().
        super(LuluApplication.get(),
                Story.class,
                STORIES_IN_CACHE,
                StoriesPage.class,
                PAGES_IN_CACHE,
                "strs",
                EXPIRATION);

        // Determine screen size to pick images of correct size from server
        mImageSizes = ImageSizesUtils.getFullScreenImageSizes();
    }

    @Override
    protected String generateModelKey(@Nonnull final Story model) {
        return model.getId();
    }

    /**
     * Retrieves a StoriesPage object containing a list of cached Story
     * objects that match certain pagination parameters (like 'results per
     * page' or 'current page')
     * @param action
     *            What to do with the stories cache. E.g. ask for "refresh" to
     *            force fetching fresh results from server.
     * @param getParams
     *            the pagination parameters to use to obtain the correct page
     * @return A stories page matching the provided parameters.
     * @throws LuluAuthenticationException
     *             In case authentication failed.
     * @throws FailedLuluRequestException
     */
    @CheckForNull
    public StoriesPage
            getStoriesPage(@Nullable final ContentProxy.ActionType action,
                    @Nonnull final PaginatedGetParameters getParams)
            throws LuluAuthenticationException, FailedLuluRequestException {

        // Every page request carries the same image sizes. They are computed once in the
        // constructor, so they do not follow later screen changes.
        final StoriesPageGetRequest request =
                new StoriesPageGetRequest(getParams, mImageSizes);

        return getModelList(action, request);
    }

    /**
     * Runs in background on a different thread.
     * @param page
     *            the stories page to fetch
     * @param force
     *            True to force prefetching even if it is already contained in
     *            the cache.
     */
    public void prefetchStoriesPage(final int page, final boolean force) {

        // The action is fixed outside the Runnable so the task captures a final value. Force gives
        // REFRESH, otherwise NORMAL.
        final ContentProxy.ActionType action =
                force ? ContentProxy.ActionType.REFRESH : ContentProxy.ActionType.NORMAL;

        prefetch(new Runnable() {

            @Override
            public void run() {
                try {
                    // The page size is fixed at 20 (STORIES_PER_PAGE). Only the page number
                    // varies.
                    getStoriesPage(action, new PaginatedGetParameters(
                            STORIES_PER_PAGE, page));

                }
                catch (Exception e) {
                    // Errors are logged and dropped, and the caller is never told the prefetch
                    // failed.
                    LogUtils.logException(e);
                }
            }
        });

        LogUtils.log(Log.VERBOSE, TAG, "Prefetching Stories page: " + page);
    }
}
