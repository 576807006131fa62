/*
 * Holds a Facebook access token and an expiry value. Only the token is read from and written to
 * JSON; the expiry is ignored by Jackson and can be set only through the two-argument constructor.
 */
package com.obreren.android.api.model.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import java.io.Serializable;

import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class FacebookToken extends LuluModel implements Serializable {

	private static final long serialVersionUID = -8276514735893786914L;

	protected static final String TOKEN = "token";

	@Key(TOKEN)
	private final String mFbToken;

	@JsonIgnore
	private final long mExpiration;

	@JsonCreator
	public FacebookToken(@JsonProperty(TOKEN) final String fbToken) {
		mFbToken = fbToken;
		// JSON carries no expiry, so every instance built from JSON reports 0 from getExpires.
		mExpiration = 0l;
	}

	@JsonIgnore
	public FacebookToken(@JsonProperty(TOKEN) final String token,
			final long expires) {
		mFbToken = token;
		mExpiration = expires;
	}

	@JsonProperty(TOKEN)
	public String getToken() {
		return mFbToken;
	}

	@JsonIgnore
	public long getExpires() {
		return mExpiration;
	}
	
}
