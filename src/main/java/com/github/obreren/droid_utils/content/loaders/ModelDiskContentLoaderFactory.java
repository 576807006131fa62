/*
 * Declares a factory that builds the content loader of a proxy from its memory cache of expiring
 * tasks, keyed by string, and an optional disk cache.
 */
package com.github.obreren.droid_utils.content.loaders;

import com.github.obreren.droid_utils.cache.ExpiringFutureTask;
import com.github.obreren.droid_utils.cache.ModelDiskCache;
import com.github.obreren.droid_utils.cache.ModelLruCache;
import com.github.obreren.droid_utils.json.model.JsonModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds the {@link ContentLoader} of a proxy over its memory and disk
 * caches.
 */
public interface ModelDiskContentLoaderFactory<REQUEST, MODEL extends JsonModel> {

	/**
	 * The disk cache may be null, so the returned loader has to work from the memory cache alone.
	 */
	@Nonnull
	ContentLoader<REQUEST, MODEL> getContentLoader(
			@Nonnull ModelLruCache<String, ExpiringFutureTask<MODEL>> memoryCache,
			@Nullable ModelDiskCache<MODEL> diskCache);
}
