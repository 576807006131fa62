/*
 * Keeps proxies in a concurrent map by id and passes each cache-clearing call on to every
 * registered proxy. Iteration runs over the map's live values, so a proxy registered or replaced
 * during a clear may or may not be visited.
 */
package com.github.obreren.droid_utils.content;

import com.github.obreren.droid_utils.cache.DiskCache;

import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Thread-safe {@link ContentManagerInterface}: registering a proxy again
 * under the same id replaces it.
 */
@ThreadSafe
public class BaseContentManager<ID> implements ContentManagerInterface<ID> {

	private final ConcurrentHashMap<ID, ContentProxy> mContents;

	/**
	 * @param capacity
	 *            the expected number of proxies
	 */
	public BaseContentManager(int capacity) {
		// Clamping to at least 1 keeps a negative capacity from making the map constructor throw
		// IllegalArgumentException; for example, -5 becomes 1.
		mContents = new ConcurrentHashMap<ID, ContentProxy>(Math.max(1, capacity));
	}

	@Override
	public boolean registerContent(@Nonnull ID contentId, @Nonnull ContentProxy content) {
		mContents.put(contentId, content);
		// Always true, since put accepts any non-null pair; a null id or proxy makes the map throw
		// NullPointerException instead.
		return true;
	}

	@Override
	@CheckForNull
	public ContentProxy getContent(@Nonnull ID contentId) {
		return mContents.get(contentId);
	}

	@Override
	public void clearAllCaches() {
		for (ContentProxy proxy : mContents.values()) {
			proxy.clearCache();
		}
	}

	@Override
	public void clearMemoryCaches() {
		for (ContentProxy proxy : mContents.values()) {
			proxy.clearMemoryCache();
		}
	}

	@Override
	public void scheduleClearDiskCaches() {
		for (ContentProxy proxy : mContents.values()) {
			proxy.scheduleClearDiskCache();
		}
	}

	@Override
	public void clearDiskCaches(DiskCache.DiskCacheClearMode mode) {
		for (ContentProxy proxy : mContents.values()) {
			proxy.clearDiskCache(mode);
		}
	}
}
