package com.github.obreren.droid_utils.content;

import com.github.obreren.droid_utils.cache.DiskCache;

/**
 * A proxy wraps the loading of some content and its caches, in a transparent
 * way for the caller.
 */
public interface ContentProxy {

	/**
	 * How a content request uses the caches. A null action means
	 * {@link #NORMAL}.
	 */
	enum ActionType {
		/** Use a cached value not expired yet, otherwise load it */
		NORMAL,
		/** Ignore the cached values: load again and replace them */
		REFRESH,
		/** Warm the caches in background */
		PRE_FETCH,
		/** Only return cached values (even expired), never load */
		CACHE_ONLY
	}

	/**
	 * Clears the memory cache and schedules the clear of the disk cache.
	 */
	void clearCache();

	void clearMemoryCache();

	/**
	 * Clears the disk cache in background.
	 */
	void scheduleClearDiskCache();

	/**
	 * Clears the disk cache synchronously.
	 */
	void clearDiskCache(DiskCache.DiskCacheClearMode mode);
}
