/*
 * Holds the authentication key issued for the chat service: Jackson fills it from the JSON field
 * auth_key, and it moves between Android components as a Parcelable. The Parcel form is just this
 * one string, so writeToParcel and the Parcel constructor must stay in step if fields are ever
 * added.
 */
package com.obreren.android.api.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.LuluModel;

/**
 * POJO that represents an authentication token for PUBNUB.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatAuthenticationToken extends LuluModel implements Parcelable {

	// ---------------------------------------------------------------------------
	// Parcelable.Creator
	// ---------------------------------------------------------------------------

	public static final Parcelable.Creator<ChatAuthenticationToken> CREATOR = new Parcelable.Creator<ChatAuthenticationToken>() {
		@Override
		public ChatAuthenticationToken createFromParcel(Parcel in) {
			// Delegates to the protected Parcel constructor, which reads back the single string
			// that writeToParcel wrote.
			return new ChatAuthenticationToken(in);
		}

		@Override
		public ChatAuthenticationToken[] newArray(int size) {
			return new ChatAuthenticationToken[size];
		}
	};

	// ---------------------------------------------------------------------------
	// Model properties
	// ---------------------------------------------------------------------------

	@JsonProperty("auth_key")
	String authKey;

	// ---------------------------------------------------------------------------
	// Constructor(s)
	// ---------------------------------------------------------------------------

	/**
	 * DO NOT REMOVE. DO NOT IMMEDIATELY IMPLEMENT. Default constructor, needed
	 * by Jackson.
	 */
	public ChatAuthenticationToken() {
	}

	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------

	/**
	 * @return the authentication key.
	 */
	public String getAuthKey() {
		return authKey;
	}

	/**
	 * @param authKey
	 *            the authentication key to set
	 */
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	// ---------------------------------------------------------------------------
	// Parcelable methods
	// ---------------------------------------------------------------------------

	protected ChatAuthenticationToken(Parcel in) {
		// Reads the key from the same position writeToParcel writes it to; a null key written with
		// writeString comes back as null.
		authKey = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are carried, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only authKey is written; any new field must be written here and read in the constructor
		// in the same order.
		dest.writeString(authKey);
	}

}
