package com.github.obreren.droid_utils.content;

import android.content.Context;

import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.cache.ExpiringFutureTask;
import com.github.obreren.droid_utils.cache.ModelDiskCache;
import com.github.obreren.droid_utils.cache.ModelLruCache;
import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.github.obreren.droid_utils.content.loaders.ModelDiskContentLoader;
import com.github.obreren.droid_utils.content.loaders.ModelDiskContentLoaderFactory;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.json.rest.AbstractModelRequest;
import com.github.obreren.droid_utils.lib.network.ConnectionMonitor;
import com.github.obreren.droid_utils.logging.LogUtils;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * {@link ContentProxy} of models cached in memory and on disk, under the
 * context's cache dir. Loads go through a {@link ContentLoader}; the cache key
 * of a load is the request's hash, the one of a put is
 * {@link #generateModelKey(JsonModel)}.
 * 
 * @param <MODEL>
 *            the model type
 */
@ThreadSafe
public abstract class AbstractDiskModelContentProxy<MODEL extends JsonModel> extends
		AbstractContentProxy {

	private static final String TAG = AbstractDiskModelContentProxy.class.getSimpleName();

	private static final Runnable NO_OP = new Runnable() {
		@Override
		public void run() {
		}
	};

	@Nonnull
	private final ModelLruCache<String, ExpiringFutureTask<MODEL>> mMemoryCache;
	@CheckForNull
	private final ModelDiskCache<MODEL> mDiskCache;
	private final long mExpirationTime;
	@Nonnull
	private final ContentLoader<AbstractModelRequest<MODEL>, MODEL> mLoader;

	/**
	 * @param memcacheCapacity
	 *            number of models kept in memory
	 * @param diskCachePath
	 *            folder of the disk cache, relative to the cache dir
	 * @param expirationTime
	 *            time to live of the models, in ms
	 * @param loaderFactory
	 *            builds the loader over the caches
	 */
	public AbstractDiskModelContentProxy(@Nonnull Context context, @Nonnull Class<MODEL> modelClass,
			int memcacheCapacity, @Nonnull String diskCachePath, long expirationTime,
			@Nonnull ModelDiskContentLoaderFactory<AbstractModelRequest<MODEL>, MODEL> loaderFactory) {
		mMemoryCache = new ModelLruCache<String, ExpiringFutureTask<MODEL>>(memcacheCapacity);
		ModelDiskCache<MODEL> diskCache = null;
		try {
			diskCache = new ModelDiskCache<MODEL>(context, diskCachePath, modelClass);
		} catch (IOException e) {
			LogUtils.logException(TAG, "Unable to create the disk cache " + diskCachePath, e);
		}
		mDiskCache = diskCache;
		mExpirationTime = expirationTime;
		mLoader = loaderFactory.getContentLoader(mMemoryCache, mDiskCache);
	}

	/**
	 * Uses a {@link ModelDiskContentLoader} with no request handler.
	 */
	public AbstractDiskModelContentProxy(@Nonnull Context context, @Nonnull Class<MODEL> modelClass,
			int memcacheCapacity, @Nonnull String diskCachePath, long expirationTime) {
		this(context, modelClass, memcacheCapacity, diskCachePath, expirationTime,
				AbstractDiskModelContentProxy.<MODEL> defaultLoaderFactory(expirationTime));
	}

	@Nonnull
	private static <M extends JsonModel> ModelDiskContentLoaderFactory<AbstractModelRequest<M>, M> defaultLoaderFactory(
			final long expirationTime) {
		return new ModelDiskContentLoaderFactory<AbstractModelRequest<M>, M>() {
			@Override
			public ContentLoader<AbstractModelRequest<M>, M> getContentLoader(
					ModelLruCache<String, ExpiringFutureTask<M>> memoryCache,
					ModelDiskCache<M> diskCache) {
				return new ModelDiskContentLoader<M>(memoryCache, diskCache, expirationTime, null,
						ConnectionMonitor.get());
			}
		};
	}

	/**
	 * Loads the model of the request, see {@link ContentLoader}.
	 * 
	 * @param callback
	 *            notified of models loaded from the network, may be null
	 */
	@CheckForNull
	public MODEL getModel(@Nullable ContentProxy.ActionType action,
			@Nonnull AbstractModelRequest<MODEL> request,
			@Nullable ContentLoader.ContentUpdateCallback<MODEL> callback) throws Exception {
		return mLoader.load(action, request, callback);
	}

	@CheckForNull
	public MODEL getModel(@Nullable ContentProxy.ActionType action,
			@Nonnull AbstractModelRequest<MODEL> request) throws Exception {
		return getModel(action, request, null);
	}

	/**
	 * Stores the model in the caches under {@link #generateModelKey(JsonModel)}.
	 */
	public void putModel(@Nullable MODEL model) {
		if (model != null) {
			putModel(generateModelKey(model), model);
		}
	}

	/**
	 * Stores the model in the memory and disk caches under key.
	 */
	public void putModel(@Nonnull String key, @Nonnull MODEL model) {
		final ExpiringFutureTask<MODEL> task = new ExpiringFutureTask<MODEL>(NO_OP, model,
				mExpirationTime);
		task.run();
		mMemoryCache.put(key, task);
		if (mDiskCache != null) {
			mDiskCache.put(key, model);
		}
	}

	/**
	 * @return the cache key of the model, equal to the hash of the request
	 *         loading it alone. Proxies that put models must override it.
	 */
	@Nonnull
	protected String generateModelKey(@Nonnull MODEL model) {
		throw new UnsupportedOperationException(getClass().getSimpleName()
				+ " must override generateModelKey");
	}

	/**
	 * Removes the key's model from the memory and disk caches.
	 */
	protected void invalidateModel(@Nonnull String key) {
		mMemoryCache.remove(key);
		if (mDiskCache != null) {
			mDiskCache.remove(key);
		}
	}

	@Override
	public void clearMemoryCache() {
		mMemoryCache.clear();
	}

	@Override
	public void scheduleClearDiskCache() {
		if (mDiskCache != null) {
			mDiskCache.clear();
		}
	}

	@Override
	public void clearDiskCache(DiskCache.DiskCacheClearMode mode) {
		if (mDiskCache != null) {
			mDiskCache.clear(mode);
		}
	}
}
