/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.TokenCachingStrategy): where a Session keeps
 * its token between application starts. The keys are the SDK's.
 */
package com.facebook;

import android.os.Bundle;

public abstract class TokenCachingStrategy {

	public static final String TOKEN_KEY = "com.facebook.TokenCachingStrategy.Token";
	public static final String EXPIRATION_DATE_KEY = "com.facebook.TokenCachingStrategy.ExpirationDate";
	public static final String PERMISSIONS_KEY = "com.facebook.TokenCachingStrategy.Permissions";

	/** @return the cached token information, or null when there is none */
	public abstract Bundle load();

	public abstract void save(Bundle bundle);

	public abstract void clear();
}
