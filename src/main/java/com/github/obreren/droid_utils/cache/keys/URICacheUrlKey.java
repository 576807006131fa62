package com.github.obreren.droid_utils.cache.keys;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.obreren.droid_utils.lib.HashUtils;
import com.google.common.hash.Hashing;

import java.net.URI;
import java.net.URISyntaxException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * {@link CacheUrlKey} for URLs carrying a changing query (e.g. signatures or
 * cache busters): the URL is parsed as a {@link URI} and the hash covers only
 * its scheme, host and path, so the same resource keeps one cache entry.
 */
@Immutable
public class URICacheUrlKey implements CacheUrlKey {

	@Nonnull
	private final String mUrl;
	@Nonnull
	private final String mHash;

	/**
	 * @throws IllegalArgumentException
	 *             if url is null or empty
	 */
	public URICacheUrlKey(String url) throws IllegalArgumentException {
		if (url == null || url.length() == 0) {
			throw new IllegalArgumentException("Null or empty url");
		}
		String identity;
		try {
			final URI uri = new URI(url).normalize();
			identity = uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath();
		} catch (URISyntaxException e) {
			// not a parsable URI: the whole URL identifies the resource
			identity = url;
		}
		mUrl = url;
		mHash = HashUtils.getHash(Hashing.murmur3_128(), identity);
	}

	public URICacheUrlKey(Parcel source) throws IllegalArgumentException {
		this(source.readString());
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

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
		return (o instanceof URICacheUrlKey) && mHash.equals(((URICacheUrlKey) o).mHash);
	}

	@Override
	public int hashCode() {
		return mHash.hashCode();
	}

	@Override
	public String toString() {
		return mUrl;
	}

	public static final Parcelable.Creator<URICacheUrlKey> CREATOR =
			new Parcelable.Creator<URICacheUrlKey>() {
		@Override
		public URICacheUrlKey createFromParcel(Parcel source) {
			return new URICacheUrlKey(source);
		}

		@Override
		public URICacheUrlKey[] newArray(int size) {
			return new URICacheUrlKey[size];
		}
	};
}
