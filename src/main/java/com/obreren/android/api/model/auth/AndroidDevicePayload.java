package com.obreren.android.api.model.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.concurrent.Immutable;

/**
 * Payload object containing the informations registered to Obreren back end
 * servers needed in order to have a Device object in the database.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class AndroidDevicePayload extends LuluModel {
	
	private static final String UID="uid"; 
	private static final String TOKEN="token";

	@Key(UID)
	private final String uid;
	@Key (TOKEN)
	private final String token;
	
	/**
	 * Constructor
	 * @param uid
	 * @param token
	 */
	@JsonCreator
	public AndroidDevicePayload(@JsonProperty(UID) String uid, 
			@JsonProperty(TOKEN) String token) {
		this.uid = uid;
		this.token = token;
	}
	
	@JsonProperty(UID)
	public String getUid() {
		return uid;
	}
	
	@JsonProperty(TOKEN)
	public String getToken() {
		return token;
	}

}
