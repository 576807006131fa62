package com.github.obreren.droid_utils.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Thread-safe memory cache keeping at most capacity entries, evicting the
 * least recently used.
 */
@ThreadSafe
public class ModelLruCache<K, V> {

	private final LinkedHashMap<K, V> mMap;

	public ModelLruCache(final int capacity) {
		mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > capacity;
			}
		};
	}

	@CheckForNull
	public synchronized V get(K key) {
		return mMap.get(key);
	}

	/**
	 * @return the previous value, or null
	 */
	@CheckForNull
	public synchronized V put(K key, V value) {
		return mMap.put(key, value);
	}

	/**
	 * Stores value only if there is no value for key.
	 * 
	 * @return the value already present, or null if value was stored
	 */
	@CheckForNull
	public synchronized V putIfAbsent(K key, V value) {
		final V present = mMap.get(key);
		if (present != null) {
			return present;
		}
		mMap.put(key, value);
		return null;
	}

	@CheckForNull
	public synchronized V remove(K key) {
		return mMap.remove(key);
	}

	/**
	 * Removes the entry only if it maps key to value.
	 * 
	 * @return true if removed
	 */
	public synchronized boolean remove(K key, V value) {
		final V present = mMap.get(key);
		if (present != null && present == value) {
			mMap.remove(key);
			return true;
		}
		return false;
	}

	public synchronized void clear() {
		mMap.clear();
	}
}
