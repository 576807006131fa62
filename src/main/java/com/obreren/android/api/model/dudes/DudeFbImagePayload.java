/*
 * Carries a single Facebook user id, stored as given with null allowed, and read and written under
 * the "fb_uid" key.
 */
package com.obreren.android.api.model.dudes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class DudeFbImagePayload extends LuluModel {

	private static final String FB_UID = "fb_uid";

	@Key(FB_UID)
	private final String mFbUID;

	public DudeFbImagePayload(@JsonProperty(FB_UID) final String fbUID) {
		mFbUID = fbUID;
	}

	@JsonProperty(FB_UID)
	public String getFbUID() {
		return mFbUID;
	}

}
