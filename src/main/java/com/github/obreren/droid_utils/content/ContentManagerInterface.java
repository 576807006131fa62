package com.github.obreren.droid_utils.content;

import com.github.obreren.droid_utils.cache.DiskCache;

/**
 * Registry of {@link ContentProxy}s by id.
 * 
 * @param <ID>
 *            the content id type
 */
public interface ContentManagerInterface<ID> {

	/**
	 * @return true if the proxy has been registered
	 */
	boolean registerContent(ID contentId, ContentProxy content);

	/**
	 * @return the registered proxy, or null
	 */
	ContentProxy getContent(ID contentId);

	/** Calls {@link ContentProxy#clearCache()} on every proxy */
	void clearAllCaches();

	void clearMemoryCaches();

	void scheduleClearDiskCaches();

	void clearDiskCaches(DiskCache.DiskCacheClearMode mode);
}
