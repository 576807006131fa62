package com.github.obreren.droid_utils.cache;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Memoizes the results of computations by key, keeping the last capacity
 * keys. Concurrent callers of the same key share one computation. Failed,
 * cancelled or null computations are not kept.
 */
@ThreadSafe
public class CacheMemoizer<K, V> {

	private final ModelLruCache<K, Future<V>> mCache;

	public CacheMemoizer(int capacity) {
		mCache = new ModelLruCache<K, Future<V>>(capacity);
	}

	/**
	 * @return the memoized result for key, computing it in the calling thread
	 *         if needed
	 * @throws Exception
	 *             the exception thrown by the computation
	 */
	@CheckForNull
	public V execute(@Nonnull K key, @Nonnull Callable<V> computation) throws Exception {
		Future<V> future = mCache.get(key);
		if (future == null) {
			final FutureTask<V> task = new FutureTask<V>(computation);
			future = mCache.putIfAbsent(key, task);
			if (future == null) {
				future = task;
				task.run();
			}
		}
		return getResult(mCache, key, future);
	}

	/**
	 * Waits for the future kept under key in the cache: a null, cancelled or failed result is
	 * removed from the cache, and a failure reaches the caller unwrapped.
	 */
	@CheckForNull
	public static <K, V, F extends Future<V>> V getResult(@Nonnull ModelLruCache<K, F> cache,
			@Nonnull K key, @Nonnull F future) throws Exception {
		try {
			final V result = future.get();
			if (result == null) {
				cache.remove(key, future);
			}
			return result;
		} catch (CancellationException e) {
			cache.remove(key, future);
			throw e;
		} catch (ExecutionException e) {
			cache.remove(key, future);
			final Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			} else if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw e;
		}
	}

	public void clear() {
		mCache.clear();
	}
}
