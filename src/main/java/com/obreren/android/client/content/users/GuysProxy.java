package com.obreren.android.client.content.users;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.cache.DiskCache.DiskCacheClearMode;
import com.github.obreren.droid_utils.content.ContentProxy.ActionType;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.GuysList;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.api.rest.girls.GuyImagesListGetRequest;
import com.obreren.android.api.rest.girls.GuyProfileRequest;
import com.obreren.android.api.rest.girls.GuysListRequest;
import com.obreren.android.api.rest.params.GuysListParams;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.AbstractLuluContentProxy;
import com.obreren.android.client.content.AbstractLuluListableContentProxy;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Proxy to download and cache lists of Guys. It does it transparently, it is
 * not required to interface with the HTTP requests or cache management to
 * fetch content remotely.
 * 
 */
@ThreadSafe
public class GuysProxy extends AbstractLuluListableContentProxy<GuyProfile, GuysList> {

    public static final int GUYS_PER_PAGE = 20;
    public static final int DEFAULT_PICTURES_PER_PAGE = 20;

    private static final String TAG = GuysProxy.class.getSimpleName();
    /**
     * 8 pages of GUYS_PER_PAGE, that is 8 * 20 = 160 guys. Keep the 8 in step with PAGES_IN_CACHE,
     * so the model cache can hold every guy of the cached pages.
     */
    private static final int GUYS_IN_CACHE = 8 * GUYS_PER_PAGE; // 8 pages
    /**
     * Must match the page count used in GUYS_IN_CACHE above.
     */
    private static final int PAGES_IN_CACHE = 8;
    /**
     * 15 minutes, that is 900,000 ms, for both guys and guys lists.
     */
    private static final long EXPIRATION = 15 * DateUtils.MINUTE_IN_MILLIS;

    @Nonnull
    private final ImageSizes mImageSizes;
    @Nonnull
    private final ImageSizes mFullScreenImageSizes;
    /**
     * Proxy to manage images of guys
     */
    @Nonnull
    private final GuyImagesProxy mGuyImagesProxy;

    /**
     * Creates a new proxy for users.
     * 
     * @param context
     *            {@link Context} is required for internal use
     */
    public GuysProxy(@Nonnull final Context context) {
        // list of guys and list of images for each guy
        super(context, GuyProfile.class, GUYS_IN_CACHE, GuysList.class,
                PAGES_IN_CACHE, "lulugs", EXPIRATION);
        // optimal pictures sizes
        mImageSizes = ImageSizesUtils.getUsersImageSizes(context.getResources());
        // proxy caching the lists of a guy's pictures
        mGuyImagesProxy = new GuyImagesProxy(context);
        // to load pictures in full screen slider
        mFullScreenImageSizes = ImageSizesUtils.getFullScreenImageSizes();
    }

    @Nonnull
    public ImageSizes getImageSizes() {
        return mImageSizes;
    }

    // ---------------------- Utilities
    @Override
    protected String generateModelKey(final GuyProfile model) {
        return model.getId();
    }

    // ---------------------- GuyUser
    @CheckForNull
    public GuyProfile getGuy(@Nullable final ActionType action,
            @Nonnull final String guyId)
            throws LuluAuthenticationException, FailedLuluRequestException {
        // The request carries mImageSizes, so the returned profile's pictures fit this device's
        // users image sizes.
        final GuyProfileRequest request = new GuyProfileRequest(guyId, mImageSizes);
        return getModel(action, request);
    }

    public void prefetchGuy(@Nonnull final String guyId, final boolean forceExpire) {
        // Without forceExpire this uses NORMAL, not PRE_FETCH as prefetchGuysList does.
        final ActionType action = forceExpire ? ActionType.REFRESH : ActionType.NORMAL;
        prefetch(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the prefetch executor. A failure is only logged, and the caller
                    // learns nothing of it.
                    getGuy(action, guyId);
                }
                catch (FailedLuluRequestException e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    // ---------------------- GuysList
    /**
     * @param guysListParams
     *            the parameters of the list to prefetch
     * @param actionType
     *            the action type of the request
     */
    public void prefetchGuysList(@Nonnull final GuysListParams guysListParams,
            @Nullable final ActionType actionType) {
        prefetch(new Runnable() {
            @Override
            public void run() {
                try {
                    getGuysList(actionType, guysListParams);
                }
                catch (FailedLuluRequestException e) {
                    LogUtils.logException(e);
                }
            }
        });

        // Logged when the prefetch is queued, before it has run, so it says nothing of success.
        LogUtils.log(Log.VERBOSE, TAG, "Prefetch guys list "
                + guysListParams.cardSorting + ", page: " + guysListParams.getPage() + ", action: " + actionType);
    }

    /**
     * @param guysListParams
     *            the parameters of the list to prefetch
     * @param forceExpire
     *            true to refresh the list, false to prefetch it
     */
    public void prefetchGuysList(@Nonnull final GuysListParams guysListParams,
            final boolean forceExpire) {
        // REFRESH forces expiry of the cached list. PRE_FETCH leaves an unexpired list in place.
        final ActionType action = forceExpire ? ActionType.REFRESH : ActionType.PRE_FETCH;
        prefetchGuysList(guysListParams, action);
    }

    @CheckForNull
    public GuysList getGuysList(@Nullable final ActionType action,
            @Nonnull final GuysListParams listParams)
            throws LuluAuthenticationException, FailedLuluRequestException {
        // Uses mImageSizes just as putGuysList does when it builds its key, so a pushed list and a
        // fetched one are keyed alike.
        final GuysListRequest request = new GuysListRequest(listParams, mImageSizes);
        return getModelList(action, request);
    }

    /**
     * Pushes a list of guys to be cached (in memory only if the cache is
     * available).
     * 
     * @param items
     *            list of guys to be cached
     * @param params
     *            parameters which will currently determine the cache key
     */
    public final void putGuysList(@Nullable final GuysList items,
            @Nonnull final GuysListParams params) {
        // A null list is silently ignored, and any cached list for these params stays.
        if (items != null) {
            // Compute the proper key
            final String key = GuysListRequest.hashUrl(GuysListRequest
                    .buildUrl(params, mImageSizes));

            // Push list to caches
            putModelList(key, items);
        }
    }

    // ---------------------- Cache management
    @Override
    public void clearMemoryCache() {
        // Also clears the nested pictures proxy, so a guy's picture lists are dropped together
        // with the guys.
        super.clearMemoryCache();

        mGuyImagesProxy.clearMemoryCache();
    }

    /**
     * Schedules the clearing of the caches on disk (not removing the cache,
     * just the cached elements).
     */
    @Override
    public void scheduleClearDiskCache() {
        // The pictures proxy is scheduled too. Clearing only the guys' disk cache would leave
        // picture lists behind.
        super.scheduleClearDiskCache();

        mGuyImagesProxy.scheduleClearDiskCache();
    }

    @Override
    public void clearDiskCache(@Nonnull final DiskCacheClearMode mode) {
        super.clearDiskCache(mode);

        mGuyImagesProxy.clearDiskCache(mode);
    }

    // -------------------------------------------------- Guy pictures list
    @CheckForNull
    public ImagesList getGuyPicturesList(@Nullable final ActionType action,
            @Nonnull final String guyId,
            @Nonnull final PaginatedGetParameters listParams)
            throws LuluAuthenticationException, FailedLuluRequestException {
        // Pictures use the full-screen sizes, not mImageSizes, because they feed the full-screen
        // slider.
        final GuyImagesListGetRequest request =
                new GuyImagesListGetRequest(guyId, listParams, mFullScreenImageSizes);
        return mGuyImagesProxy.getModel(action, request);
    }

    public void clearGuyPicturesList() {
        // The disk cache is cleared at once with ALL, not scheduled as in scheduleClearDiskCache.
        mGuyImagesProxy.clearMemoryCache();
        mGuyImagesProxy.clearDiskCache(DiskCache.DiskCacheClearMode.ALL);
    }

    /**
     * Small proxy caching the lists of a guy's pictures.
     */
    private static class GuyImagesProxy extends AbstractLuluContentProxy<ImagesList> {

        // Tiny proxy
        private static final int LISTS_IN_CACHE = 5;
        /**
         * One hour, that is 3,600,000 ms, four times the guys list expiration.
         */
        private static final long EXPIRATION = 1 * DateUtils.HOUR_IN_MILLIS;

        public GuyImagesProxy(@Nonnull Context context) {
            super(context, ImagesList.class, LISTS_IN_CACHE, "gimlst",
                    EXPIRATION, LuluApplication.get().getRequestHandler());
        }
    }
}
