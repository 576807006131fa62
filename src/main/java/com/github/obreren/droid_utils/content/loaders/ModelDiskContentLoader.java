package com.github.obreren.droid_utils.content.loaders;

import android.util.Log;

import com.github.obreren.droid_utils.cache.CacheMemoizer;
import com.github.obreren.droid_utils.cache.ExpiringFutureTask;
import com.github.obreren.droid_utils.cache.ModelDiskCache;
import com.github.obreren.droid_utils.cache.ModelLruCache;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.json.rest.AbstractModelRequest;
import com.github.obreren.droid_utils.lib.network.ConnectionMonitorInterface;
import com.github.obreren.droid_utils.logging.LogUtils;

import java.util.concurrent.Callable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Loads models from the memory cache, then the disk cache, then the network,
 * storing what is loaded into both caches. Memory entries are futures, so
 * concurrent loads of one key share a single fetch. Loads run on the calling
 * thread.
 * 
 * @param <MODEL>
 *            the model type
 */
@ThreadSafe
public class ModelDiskContentLoader<MODEL extends JsonModel> extends
		ContentLoader<AbstractModelRequest<MODEL>, MODEL> {

	private static final String TAG = ModelDiskContentLoader.class.getSimpleName();

	@Nonnull
	private final ModelLruCache<String, ExpiringFutureTask<MODEL>> mMemoryCache;
	@CheckForNull
	private final ModelDiskCache<MODEL> mDiskCache;
	private final long mExpirationTime;
	@CheckForNull
	private final ContentLoader.RequestHandler mHandler;
	@Nonnull
	private final ConnectionMonitorInterface mConnMonitor;

	/**
	 * @param expirationTime
	 *            time to live of the loaded models, in ms
	 * @param handler
	 *            executes the requests it validates; the others execute
	 *            themselves
	 */
	public ModelDiskContentLoader(@Nonnull ModelLruCache<String, ExpiringFutureTask<MODEL>> memoryCache,
			@Nullable ModelDiskCache<MODEL> diskCache, long expirationTime,
			@Nullable ContentLoader.RequestHandler handler,
			@Nonnull ConnectionMonitorInterface connMonitor) {
		mMemoryCache = memoryCache;
		mDiskCache = diskCache;
		mExpirationTime = expirationTime;
		mHandler = handler;
		mConnMonitor = connMonitor;
	}

	@Override
	@CheckForNull
	public MODEL load(@Nullable ContentProxy.ActionType action,
			@Nonnull AbstractModelRequest<MODEL> request,
			@Nullable ContentUpdateCallback<MODEL> callback) throws Exception {
		if (action == null) {
			action = ContentProxy.ActionType.NORMAL;
		}
		// the handler may complete the request (e.g. its URL) before it is hashed
		final boolean viaHandler = (mHandler != null) && mHandler.validateRequest(request);
		final String key = request.hash();

		ExpiringFutureTask<MODEL> task;
		switch (action) {
		case CACHE_ONLY:
			return loadCached(key);

		case REFRESH:
			task = new ExpiringFutureTask<MODEL>(
					new LoadCallable(key, request, viaHandler, callback, true), mExpirationTime);
			mMemoryCache.put(key, task);
			task.run();
			break;

		default:
			task = mMemoryCache.get(key);
			if (task == null || task.isExpired() || task.isCancelled()) {
				if (task != null) {
					mMemoryCache.remove(key, task);
				}
				final LoadCallable loader = new LoadCallable(key, request, viaHandler, callback, false);
				final ExpiringFutureTask<MODEL> newTask = new ExpiringFutureTask<MODEL>(
						loader, mExpirationTime);
				task = mMemoryCache.putIfAbsent(key, newTask);
				if (task == null) {
					task = newTask;
					newTask.run();
					if (loader.mStale) {
						// a stale disk model must not be kept in memory as fresh
						mMemoryCache.remove(key, newTask);
					}
				}
			}
			break;
		}
		return CacheMemoizer.getResult(mMemoryCache, key, task);
	}

	/**
	 * @return the cached model, even if expired, or null
	 */
	@CheckForNull
	private MODEL loadCached(@Nonnull String key) {
		final ExpiringFutureTask<MODEL> task = mMemoryCache.get(key);
		if (task != null && task.isDone() && !task.isCancelled()) {
			try {
				final MODEL model = task.get();
				if (model != null) {
					return model;
				}
			} catch (Exception e) {
				// failed load: look on disk
			}
		}
		return (mDiskCache != null) ? mDiskCache.get(key) : null;
	}

	/**
	 * Loads a model from the disk cache or the network.
	 */
	private final class LoadCallable implements Callable<MODEL> {

		private final String mKey;
		private final AbstractModelRequest<MODEL> mRequest;
		private final boolean mViaHandler;
		private final ContentUpdateCallback<MODEL> mCallback;
		private final boolean mSkipDisk;
		private volatile boolean mStale;

		LoadCallable(String key, AbstractModelRequest<MODEL> request, boolean viaHandler,
				ContentUpdateCallback<MODEL> callback, boolean skipDisk) {
			mKey = key;
			mRequest = request;
			mViaHandler = viaHandler;
			mCallback = callback;
			mSkipDisk = skipDisk;
		}

		@Override
		public MODEL call() throws Exception {
			if (!mSkipDisk && mDiskCache != null) {
				final long lastModified = mDiskCache.getLastModified(mKey);
				if (lastModified > 0) {
					final MODEL cached = mDiskCache.get(mKey);
					if (cached != null) {
						if (System.currentTimeMillis() - lastModified < mExpirationTime) {
							return cached;
						}
						if (mConnMonitor.isRegistered() && !mConnMonitor.isNetworkActive()) {
							LogUtils.log(Log.DEBUG, TAG, "No network: stale model for " + mKey);
							mStale = true;
							return cached;
						}
					}
				}
			}
			final MODEL result = mViaHandler ? mHandler.execRequest(mRequest) : mRequest.execute();
			if (result != null) {
				if (mDiskCache != null) {
					mDiskCache.put(mKey, result);
				}
				if (mCallback != null) {
					mCallback.onContentUpdated(result);
				}
			}
			return result;
		}
	}
}
