package com.github.obreren.droid_utils.cache.keys;

import android.os.Parcelable;

/**
 * Key of a cached resource loaded from a URL.
 */
public interface CacheUrlKey extends Parcelable {

	/**
	 * @return the URL to load the resource from
	 */
	String getUrl();

	/**
	 * @return the identity of the resource in the caches
	 */
	String hash();
}
