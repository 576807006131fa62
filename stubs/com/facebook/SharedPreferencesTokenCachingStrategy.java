/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.SharedPreferencesTokenCachingStrategy): keeps
 * the token in the SDK's default SharedPreferences file.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SharedPreferencesTokenCachingStrategy extends TokenCachingStrategy {

	private static final String DEFAULT_CACHE_KEY =
			"com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY";

	private final SharedPreferences mCache;

	public SharedPreferencesTokenCachingStrategy(Context context) {
		mCache = context.getApplicationContext().getSharedPreferences(DEFAULT_CACHE_KEY,
				Context.MODE_PRIVATE);
	}

	@Override
	public Bundle load() {
		final String token = mCache.getString(TOKEN_KEY, null);
		if (token == null) {
			return null;
		}
		final Bundle bundle = new Bundle();
		bundle.putString(TOKEN_KEY, token);
		bundle.putLong(EXPIRATION_DATE_KEY, mCache.getLong(EXPIRATION_DATE_KEY, Long.MAX_VALUE));
		final String permissions = mCache.getString(PERMISSIONS_KEY, "");
		bundle.putStringArrayList(PERMISSIONS_KEY, permissions.isEmpty() ? new ArrayList<String>()
				: new ArrayList<String>(Arrays.asList(permissions.split(","))));
		return bundle;
	}

	@Override
	public void save(Bundle bundle) {
		final ArrayList<String> permissions = bundle.getStringArrayList(PERMISSIONS_KEY);
		// Only the token, expiration and permissions are kept, the permissions as one comma-joined
		// string split again at commas by load; the SDK instead stores every key of the Bundle
		// with its value type.
		mCache.edit()
				.putString(TOKEN_KEY, bundle.getString(TOKEN_KEY))
				.putLong(EXPIRATION_DATE_KEY, bundle.getLong(EXPIRATION_DATE_KEY, Long.MAX_VALUE))
				.putString(PERMISSIONS_KEY, permissions != null ? TextUtils.join(",", permissions) : "")
				.commit();
	}

	@Override
	public void clear() {
		mCache.edit().clear().commit();
	}
}
