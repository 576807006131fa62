/*
 * Holds an API key together with the user's gender, a new-user flag and a must-reconcile flag.
 * Jackson fills the first three through the constructor and sets must_reconcile directly on its
 * field. The same key names drive the @Key mapping, and the class can also be Java-serialized.
 */
package com.obreren.android.api.model.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.user.BaseUserProfile;

import java.io.Serializable;

import javax.annotation.concurrent.Immutable;

/**
 * The class holds the api key field.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class ApiKey extends LuluModel implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -1047910790524462474L;
	private static final String API_KEY = "api_key";
	private static final String IS_NEW = "is_new";
	private static final String MUST_RECONCILE = "must_reconcile";
	
	@Key(API_KEY)
	private final String mApiKey;
	@Key("gender")
	private final BaseUserProfile.Gender mGender;
	@Key(IS_NEW)
	private boolean mIsNewUser;

	@Key(MUST_RECONCILE)
	@JsonProperty(MUST_RECONCILE)
	private boolean mMustReconcile;

	/**
	 * Constructor
	 * 
	 * @param key
	 * @param gender
	 * @param isNew
	 */
	@JsonCreator
	public ApiKey(
			@JsonProperty(API_KEY) String key,
			@JsonProperty("gender") BaseUserProfile.Gender gender,
			@JsonProperty(IS_NEW) boolean isNew) {
		this.mApiKey = key;
		this.mGender = gender;
		// An absent is_new arrives as false because the parameter is a primitive.
		this.mIsNewUser = isNew;
	}

	@JsonProperty(API_KEY)
	public String getKey() {
		return mApiKey;
	}

	@JsonProperty("gender")
	public BaseUserProfile.Gender getGender() {
		return mGender;
	}

	@JsonProperty(IS_NEW)
	public boolean isNewUser() {
		return this.mIsNewUser;
	}

	/**
	 * True when the account has to be joined to a verified phone number first.
	 */
	@JsonProperty(MUST_RECONCILE)
	public boolean getMustReconcile() {
		return mMustReconcile;
	}

	/**
	 * Changes the new-user flag after construction, so isNewUser can return a value different from
	 * the one parsed.
	 */
	public void setIsNewUser(boolean isNewUser) {
		this.mIsNewUser = isNewUser;
	}

}
