package com.github.obreren.droid_utils.cache.keys;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;
import java.net.URISyntaxException;

import javax.annotation.concurrent.Immutable;

/**
 * {@link CacheUrlKey} for URLs carrying a changing query (e.g. signatures or
 * cache busters): the URL is parsed as a {@link URI} and the hash covers only
 * its scheme, host and path, so the same resource keeps one cache entry.
 */
@Immutable
public class URICacheUrlKey extends SimpleCacheUrlKey {

	/**
	 * @throws IllegalArgumentException
	 *             if url is null or empty
	 */
	public URICacheUrlKey(String url) throws IllegalArgumentException {
		super(url, identity(url));
	}

	public URICacheUrlKey(Parcel source) throws IllegalArgumentException {
		this(source.readString());
	}

	private static String identity(String url) {
		try {
			final URI uri = new URI(url).normalize();
			if (uri.isOpaque()) return url;
			return uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath();
		} catch (URISyntaxException | NullPointerException e) {
			// not a parsable URI: the whole URL identifies the resource
			return url;
		}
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
