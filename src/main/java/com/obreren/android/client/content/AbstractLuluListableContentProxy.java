/*
 * Pairs two caches for paginated content. The inherited one holds single models, and an inner
 * LuluListContentProxy holds list pages in a "list" subfolder of the same disk folder. Every list
 * fetched through getModelList passes this object as its update callback, so each page's items are
 * copied into the single-item cache through prefetch. Storing a single model through the
 * one-argument putModel clears the list cache. Memory and disk clearing is forwarded to both
 * caches so they stay in step.
 */
package com.obreren.android.client.content;

import android.content.Context;

import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.PaginatedContentList;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Base content proxy for container models
 * 
 * @param <MODEL>
 * @param <LIST>
 */
@ThreadSafe
public abstract class AbstractLuluListableContentProxy<MODEL extends LuluModel, LIST extends PaginatedContentList<MODEL>>
        extends AbstractLuluContentProxy<MODEL> implements
        ContentLoader.ContentUpdateCallback<LIST> {

    /**
     * Inner proxy holding list pages; it shares this object's request handler and expiration.
     */
    private final AbstractLuluContentProxy<LIST> mListContentProxy;

    private static final String TAG = AbstractLuluListableContentProxy.class.getSimpleName();

    /**
     * Container proxy provides two caches:
     * One for container and one for content
     * 
     * @param singleMemcacheSize
     * @param listMemcacheSize
     * @param diskFolder
     * @param expiration
     */
    public AbstractLuluListableContentProxy(
            @Nonnull final Context context,
            final Class<MODEL> singleModelClass,
            final int singleMemcacheSize,
            final Class<LIST> listModelClass,
            final int listMemcacheSize,
            final String diskFolder,
            final long expiration) {

        // single item cache (should be equal to the total number of items in content list caches)
        super(context, singleModelClass, singleMemcacheSize,
                diskFolder, expiration, LuluApplication.get().getRequestHandler());

        // list caches
        final String listFolder = diskFolder + File.separator + "list";
        // Example: diskFolder "abc" gives "abc/list" on a system whose separator is "/".
        mListContentProxy = new LuluListContentProxy(context, listModelClass,
                listMemcacheSize, listFolder, expiration);
    }

    public final LIST getModelList(final ContentProxy.ActionType actionType, final AbstractLuluRequest<LIST> request)
            throws LuluAuthenticationException,
            FailedLuluRequestException {
        // Passing this as the callback routes new list content to onContentUpdated.
        return mListContentProxy.getModel(actionType, request, this);
    }

    @OverridingMethodsMustInvokeSuper
    public void putModel(final MODEL model, final boolean invalidate) {
        super.putModel(model);
        if (invalidate) {
            clearListCache();
        }
    }

    @Override
    public final void putModel(@Nullable final MODEL model) {
        // The one-argument form always invalidates the list cache.
        putModel(model, true);
    }

    public final void putModelList(@Nonnull final String listId, @Nullable final LIST list) {
        // A null list is ignored without error; listId is the key for the list cache.
        if (list != null) {
            mListContentProxy.putModel(listId, list);
        }
    }

    @Override
    public void onContentUpdated(final LIST newContent) {
        // Uses false so that filling the single cache from a list does not clear the list cache,
        // including the list that was just loaded.
        prefetch(new Runnable() {

            @Override
            public void run() {
                for (final MODEL model : newContent.getList()) {
                    putModel(model, false);
                }
            }
        });
    }

    public void clearListCache() {
        mListContentProxy.clearCache();
    }

    @Override
    public void clearMemoryCache() {
        // Clears both memory caches, so neither keeps entries the other has dropped.
        super.clearMemoryCache();
        mListContentProxy.clearMemoryCache();
    }

    @Override
    public void scheduleClearDiskCache() {
        // Schedules disk clearing for both the single-item and the list folders.
        super.scheduleClearDiskCache();
        mListContentProxy.scheduleClearDiskCache();
    }

    @Override
    public void clearDiskCache(final DiskCache.DiskCacheClearMode mode) {
        super.clearDiskCache(mode);
        // Applies the same clear mode to both disk caches; for example, EVICT_OLD evicts old
        // entries in each.
        mListContentProxy.clearDiskCache(mode);
    }

    /**
     * Concrete subclass needed because AbstractLuluContentProxy is abstract; it adds nothing
     * beyond wiring the app's request handler.
     */
    private class LuluListContentProxy extends AbstractLuluContentProxy<LIST> {

        public LuluListContentProxy(final Context context, final Class<LIST> modelClass,
                final int memcacheCapacity,
                final String diskCachePath, final long expirationTime) {
            super(context, modelClass, memcacheCapacity, diskCachePath,
                    expirationTime, LuluApplication.get().getRequestHandler());
        }
    }
}
