package com.obreren.android.client.content;

import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.dudes.HashtagsChoices;
import com.obreren.android.api.model.wikidate.hashtags.HashtagsQualities;
import com.obreren.android.api.rest.dudes.HashtagsGetRequest;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.api.rest.girls.AvailableHashtagsRequest;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Shared proxy to access hashtags choices both offline (from DB cache) and
 * online from server REST APIs.
 */
public class HashtagsProxy
        extends AbstractLuluContentProxy<HashtagsChoices>
        implements ContentProxy {

    private static final String TAG = HashtagsProxy.class.getSimpleName();

    /**
     * Time before cached hashtags expires
     * 24 hours = Once per day
     */
    private static final long EXPIRATION = 24 * 60 * 60 * 1000;

    private static final int HASHTAGS_IN_CACHE = 8;

    /**
     * The nested proxy for available qualities has its own cache and a shorter expiry. All clear
     * overrides below forward to it.
     */
    @Nonnull
    private final AvailableGuysHashtagsProxy mAvailableGuysHashtagsProxy;

    public HashtagsProxy() {
        // Holds up to 8 HashtagsChoices entries, each expiring after 86,400,000 ms (24 * 60 * 60 *
        // 1000). Unlike the listable proxies here, this one also passes the application's request
        // handler.
        super(LuluApplication.get(),
                HashtagsChoices.class,
                HASHTAGS_IN_CACHE,
                "hshtgs",
                EXPIRATION,
                LuluApplication.get().getRequestHandler());

        mAvailableGuysHashtagsProxy = new AvailableGuysHashtagsProxy();
    }

    /**
     * Retrieves cached hashtags choices of the given type, or fetches fresh
     * ones if cache is missed or expired.
     * @param action
     *            What to do with the hashtags cache. E.g. ask for "refresh" to
     *            force fetching fresh results from server.
     * @param hashtagNature
     *            the type of hashtags to retrieve
     * @return The hashtags choices for the given type
     * @throws LuluAuthenticationException
     * @throws FailedLuluRequestException
     */
    @CheckForNull
    public HashtagsChoices
            getHashtags(@Nullable final ActionType action,
                    @Nonnull final HashtagsChoices.HashtagType hashtagNature)
            throws LuluAuthenticationException, FailedLuluRequestException {
        // Each HashtagType is a separate request, so different types are fetched independently.
        final HashtagsGetRequest request = new HashtagsGetRequest(
                hashtagNature);

        return getModel(action, request);
    }

    /**
     * Retrieves the list of available hashtags for Guys
     * @param action
     *            What to do with the available qualities cache. E.g. ask for
     *            "refresh" to force fetching fresh results from server.
     * @return A {@link HashtagsQualities} object containing the list of
     *         available qualities
     * @throws LuluAuthenticationException
     * @throws FailedLuluRequestException
     */
    @CheckForNull
    public HashtagsQualities
            getAvailableHashtags(@Nullable ActionType action)
            throws LuluAuthenticationException, FailedLuluRequestException {
        // This is served by the nested proxy, whose entries expire after one hour instead of 24.
        return mAvailableGuysHashtagsProxy.getAvailableHashtags(action);
    }

    /**
     * In addition to base {@link #clearMemoryCache()}, also forces
     * the associated guys qualities proxy to clear its memory cache
     */
    @Override
    @OverridingMethodsMustInvokeSuper
    public void clearMemoryCache() {
        // @OverridingMethodsMustInvokeSuper requires subclasses to call super, which keeps the
        // nested proxy cleared together with this one.
        super.clearMemoryCache();
        mAvailableGuysHashtagsProxy.clearMemoryCache();
    }

    /**
     * In addition to base {@link #scheduleClearDiskCache()}, also forces the
     * associated guys qualities proxy to clear its disk cache
     */
    @Override
    @OverridingMethodsMustInvokeSuper
    public void scheduleClearDiskCache() {
        // This proxy is scheduled first, then the nested one.
        super.scheduleClearDiskCache();
        mAvailableGuysHashtagsProxy.scheduleClearDiskCache();
    }

    /**
     * In addition to base {@link #clearDiskCache(DiskCache.DiskCacheClearMode)},
     * also forces the associated guys qualities proxy to clear its disk cache
     * according to the provided mode.
     * @param mode
     *            the clear mode to apply
     */
    @Override
    @OverridingMethodsMustInvokeSuper
    public void clearDiskCache(final DiskCache.DiskCacheClearMode mode) {
        super.clearDiskCache(mode);

        // The same mode is passed on to the nested proxy.
        mAvailableGuysHashtagsProxy.clearDiskCache(mode);
    }


    /**
     * Inner shared class to handle available Guys qualities caching
     */
    private static class AvailableGuysHashtagsProxy
            extends AbstractLuluContentProxy<HashtagsQualities> {


        /**
         * 3,600,000 ms (60 * 60 * 1000), one hour.
         */
        private static final long EXPIRATION = 60 * 60 * 1000;

        /**
         * There is a single entry because the request below takes no parameters, so only one
         * result exists to keep.
         */
        private static final int QUALITIES_IN_CACHE = 1;

        public AvailableGuysHashtagsProxy() {
            super(LuluApplication.get(),
                    HashtagsQualities.class,
                    QUALITIES_IN_CACHE,
                    "avlblhshtgs",
                    EXPIRATION,
                    LuluApplication.get().getRequestHandler());
        }

        /**
         * Retrieves the list of available qualities for Guys
         * @param action
         *            What to do with the available qualities cache. E.g. ask for
         *            "refresh" to force fetching fresh results from server.
         * @return A {@link HashtagsQualities} object containing the list of
         *         available qualities
         * @throws LuluAuthenticationException
         * @throws FailedLuluRequestException
         */
        @CheckForNull
        public HashtagsQualities
                getAvailableHashtags(@Nullable ActionType action)
                throws LuluAuthenticationException, FailedLuluRequestException {
            final AvailableHashtagsRequest request =
                    new AvailableHashtagsRequest();

            return getModel(action, request);
        }
    }
}
