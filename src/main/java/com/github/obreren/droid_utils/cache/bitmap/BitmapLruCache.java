package com.github.obreren.droid_utils.cache.bitmap;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.github.obreren.droid_utils.content.bitmap.BitmapProxy;
import com.github.obreren.droid_utils.logging.LogUtils;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Memory cache of {@link Bitmap}s bounded by their size in bytes, evicting
 * the least recently used.
 * 
 * @param <K>
 *            the key type
 */
@ThreadSafe
public class BitmapLruCache<K> {

	private static final String TAG = BitmapLruCache.class.getSimpleName();

	private final LruCache<K, Bitmap> mCache;

	/**
	 * @param name
	 *            the cache name, for logging
	 * @param maxSizeMb
	 *            the maximum size of the cached bitmaps, in MB
	 * @param owner
	 *            the proxy owning this cache
	 */
	public BitmapLruCache(@Nonnull String name, int maxSizeMb, @Nonnull BitmapProxy owner) {
		final int maxBytes = Math.max(1, maxSizeMb) * 1024 * 1024;
		mCache = new LruCache<K, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(K key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		LogUtils.log(Log.DEBUG, TAG, name + " (" + owner.getClass().getSimpleName() + "): "
				+ maxBytes + " bytes");
	}

	@CheckForNull
	public Bitmap get(@Nonnull K key) {
		return mCache.get(key);
	}

	public void put(@Nonnull K key, @Nonnull Bitmap bitmap) {
		mCache.put(key, bitmap);
	}

	@CheckForNull
	public Bitmap remove(@Nonnull K key) {
		return mCache.remove(key);
	}

	public void clear() {
		mCache.evictAll();
	}
}
