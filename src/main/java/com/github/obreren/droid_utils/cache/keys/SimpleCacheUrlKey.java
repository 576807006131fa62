package com.github.obreren.droid_utils.cache.keys;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.obreren.droid_utils.lib.HashUtils;
import com.google.common.hash.Hashing;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * {@link CacheUrlKey} whose hash is the hash of the whole URL.
 */
@Immutable
public class SimpleCacheUrlKey implements CacheUrlKey {

	@Nonnull
	private final String mUrl;
	@Nonnull
	private final String mHash;

	/**
	 * @throws IllegalArgumentException
	 *             if url is null or empty
	 */
	public SimpleCacheUrlKey(String url) throws IllegalArgumentException {
		this(url, url);
	}

	/**
	 * @param identity
	 *            the part of the URL that identifies the resource, which the hash covers
	 */
	protected SimpleCacheUrlKey(String url, String identity) throws IllegalArgumentException {
		if (url == null || url.length() == 0) {
			throw new IllegalArgumentException("Null or empty url");
		}
		mUrl = url;
		mHash = HashUtils.getHash(Hashing.murmur3_128(), identity);
	}

	public SimpleCacheUrlKey(Parcel source) throws IllegalArgumentException {
		this(source.readString());
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	/**
	 * The hash of the stored URL (not of {@link #getUrl()}, which subclasses
	 * may change)
	 */
	@Override
	public String hash() {
		return mHash;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUrl);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof SimpleCacheUrlKey) && o.getClass() == getClass()
				&& mHash.equals(((SimpleCacheUrlKey) o).mHash);
	}

	@Override
	public int hashCode() {
		return mHash.hashCode();
	}

	@Override
	public String toString() {
		return mUrl;
	}

	public static final Parcelable.Creator<SimpleCacheUrlKey> CREATOR =
			new Parcelable.Creator<SimpleCacheUrlKey>() {
		@Override
		public SimpleCacheUrlKey createFromParcel(Parcel source) {
			return new SimpleCacheUrlKey(source);
		}

		@Override
		public SimpleCacheUrlKey[] newArray(int size) {
			return new SimpleCacheUrlKey[size];
		}
	};
}
