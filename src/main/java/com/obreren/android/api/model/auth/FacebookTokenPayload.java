/*
 * Adds an unblacklist flag to a token so both go out together under "token" and "unblacklist". It
 * can be built from JSON, which leaves the expiry at 0, or from an existing FacebookToken, which
 * keeps that token's expiry.
 */
package com.obreren.android.api.model.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public final class FacebookTokenPayload extends FacebookToken {

	private static final long serialVersionUID = -1704485667398210203L;
	
	private static final String UNBLACKLIST = "unblacklist";

	@Key(UNBLACKLIST)
	private final boolean mUnblacklist;
	
	@JsonCreator
	public FacebookTokenPayload(@JsonProperty(TOKEN) final String fbToken,
			@JsonProperty(UNBLACKLIST) final boolean unblacklist) {
		// The single-argument parent constructor sets the expiry to 0, since JSON has no expiry
		// field.
		super(fbToken);
		mUnblacklist = unblacklist;
	}

	@JsonIgnore
	public FacebookTokenPayload(@Nonnull final FacebookToken token, final boolean unblacklist) {
		// Copies both the token string and the expiry from the given token, so token must not be
		// null.
		super(token.getToken(), token.getExpires());
		mUnblacklist = unblacklist;
	}

	@JsonProperty(UNBLACKLIST)
	public boolean getUnblacklist() {
		return mUnblacklist;
	}

}
