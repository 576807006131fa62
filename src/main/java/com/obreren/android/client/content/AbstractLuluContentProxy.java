/*
 * Base for the app's cached content proxies. It plugs a ModelDiskContentLoader into the library's
 * disk-backed model proxy. The loader is built from the memory and disk caches passed in by the
 * base class, together with the expiration time, the given request handler and the shared
 * ConnectionMonitor. The getModel overrides narrow the library's exceptions: authentication and
 * failed-request errors go back to the caller, while any other failure is logged and becomes a
 * null result. Static helpers hand user-update and view-hit runnables to the low-priority
 * executor.
 */
package com.obreren.android.client.content;

import android.content.Context;

import com.github.obreren.droid_utils.cache.ExpiringFutureTask;
import com.github.obreren.droid_utils.cache.ModelDiskCache;
import com.github.obreren.droid_utils.cache.ModelLruCache;
import com.github.obreren.droid_utils.content.AbstractDiskModelContentProxy;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.github.obreren.droid_utils.content.loaders.ModelDiskContentLoader;
import com.github.obreren.droid_utils.content.loaders.ModelDiskContentLoaderFactory;
import com.github.obreren.droid_utils.json.rest.AbstractModelRequest;
import com.github.obreren.droid_utils.lib.network.ConnectionMonitor;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.dudes.CurrentDudeUserPayload;
import com.obreren.android.api.model.user.CurrentGirlUserUpdate;
import com.obreren.android.api.model.wikidate.ViewHitPayload;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.client.ui.tasks.common.UpdateDudeUserPropertiesRunnable;
import com.obreren.android.client.ui.tasks.common.UpdateGirlUserPropertiesRunnable;
import com.obreren.android.client.ui.tasks.common.ViewHitRunnable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Class for caching Lulu content.
 * 
 * 
 * @param <MODEL> The type of the model
 */
@ThreadSafe
public abstract class AbstractLuluContentProxy<MODEL extends LuluModel> extends
        AbstractDiskModelContentProxy<MODEL> {

    private static final String TAG = AbstractLuluContentProxy.class.getSimpleName();

    public AbstractLuluContentProxy(@Nonnull final Context context,
            @Nonnull final Class<MODEL> modelClass,
            final int memcacheCapacity,
            @Nonnull final String diskCachePath,
            final long expirationTime,
            final ContentLoader.RequestHandler authHandler) {
        // The anonymous factory captures expirationTime and authHandler. ConnectionMonitor.get()
        // is read each time the base class asks for a loader, not when this constructor runs.
        super(context, modelClass, memcacheCapacity, diskCachePath, expirationTime,
                new ModelDiskContentLoaderFactory<AbstractModelRequest<MODEL>, MODEL>() {

                    @Override
                    public ContentLoader<AbstractModelRequest<MODEL>, MODEL> getContentLoader(
                            ModelLruCache<String, ExpiringFutureTask<MODEL>> memoryCache,
                            ModelDiskCache<MODEL> diskCache) {
                        final ConnectionMonitor connMonitor = ConnectionMonitor.get();
                        return new ModelDiskContentLoader<MODEL>(
                                memoryCache, diskCache, expirationTime, authHandler, connMonitor);
                    }
                });
    }

    @Override
    public final MODEL getModel(final ContentProxy.ActionType actionType, final AbstractModelRequest<MODEL> request,
            final ContentLoader.ContentUpdateCallback<MODEL> callback) throws LuluAuthenticationException,
            FailedLuluRequestException {
        // ret stays null whenever handleRequestException returns normally, which happens for every
        // exception other than the two Lulu types.
        MODEL ret = null;
        try {
            ret = super.getModel(actionType, request, callback);
        } catch (final Exception e) {
            // Catching Exception covers checked and unchecked failures from the base proxy; Errors
            // still propagate.
            handleRequestException(e);
        }
        return ret;
    }

    @Override
    public final MODEL getModel(final ContentProxy.ActionType actionType, final AbstractModelRequest<MODEL> request)
            throws LuluAuthenticationException, FailedLuluRequestException {
        // A null callback means no update notification for this request.
        return this.getModel(actionType, request, null);
    }

    /**
     * Rethrows by exact type and only logs anything else. Callers therefore see an exception only
     * for authentication or failed requests, and a normal return for every other failure.
     */
    public static void handleRequestException(@Nullable final Throwable t)
            throws LuluAuthenticationException,
            FailedLuluRequestException {
        if (t instanceof LuluAuthenticationException) {
            throw (LuluAuthenticationException) t;
        } else if (t instanceof FailedLuluRequestException) {
            throw (FailedLuluRequestException) t;
        }
        LogUtils.logException(t);
    }

    public static void sendViewHit(@Nonnull final ViewHitPayload payload) {
        // Hands a ViewHitRunnable for the payload to the inherited low-priority executor; nothing
        // is returned to the caller.
        executeLowPriority(new ViewHitRunnable(payload));
    }

    public static void updateCurrentGirlUser(
            @Nonnull final CurrentGirlUserUpdate payload) {
        // Same low-priority hand-off, with the girl-user property update.
        executeLowPriority(
                new UpdateGirlUserPropertiesRunnable(payload));
    }

    public static void updateCurrentDudeUser(
            @Nonnull final CurrentDudeUserPayload payload) {
        // Same low-priority hand-off, with the dude-user property update.
        executeLowPriority(
                new UpdateDudeUserPropertiesRunnable(payload));
    }
}
