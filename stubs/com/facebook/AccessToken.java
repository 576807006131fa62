/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.AccessToken): a token string with its
 * expiration date and granted permissions.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class AccessToken {

	/** As in the SDK, a token without an expiration date never expires. */
	static final Date MAX_DATE = new Date(Long.MAX_VALUE);

	private final String mToken;
	private final Date mExpires;
	private final List<String> mPermissions;

	private AccessToken(String token, Date expires, List<String> permissions) {
		mToken = token;
		mExpires = expires;
		mPermissions = Collections.unmodifiableList(permissions);
	}

	/**
	 * Wraps a token obtained elsewhere. A null expiration means no expiration, null
	 * permissions mean none; the refresh time and the source are not kept.
	 */
	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
			Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken, expirationTime != null ? expirationTime : MAX_DATE,
				permissions != null ? new ArrayList<String>(permissions) : new ArrayList<String>());
	}

	String getToken() {
		return mToken;
	}

	Date getExpires() {
		return mExpires;
	}

	List<String> getPermissions() {
		return mPermissions;
	}
}
