package com.obreren.android.api.model.conversation;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;

/**
 * POJO that represents an anonymous username handed out by the server for a
 * conversation (chat or truthbomb comments), along with its signature. Both
 * are sent back as they are when the username is used.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationUsername extends JsonModel implements Parcelable {

	// ---------------------------------------------------------------------------
	// Parcelable.Creator
	// ---------------------------------------------------------------------------

	public static final Parcelable.Creator<ConversationUsername> CREATOR = new Parcelable.Creator<ConversationUsername>() {
		@Override
		public ConversationUsername createFromParcel(Parcel in) {
			return new ConversationUsername(in);
		}

		@Override
		public ConversationUsername[] newArray(int size) {
			return new ConversationUsername[size];
		}
	};

	// ---------------------------------------------------------------------------
	// Model properties
	// ---------------------------------------------------------------------------

	@JsonProperty("username")
	String username;

	@JsonProperty("signature")
	String signature;

	// ---------------------------------------------------------------------------
	// Constructor(s)
	// ---------------------------------------------------------------------------

	/**
	 * DO NOT REMOVE. Default constructor, needed by Jackson.
	 */
	public ConversationUsername() {
	}

	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------

	public String getUsername() {
		return username;
	}

	public String getSignature() {
		return signature;
	}

	// ---------------------------------------------------------------------------
	// Parcelable methods
	// ---------------------------------------------------------------------------

	protected ConversationUsername(Parcel in) {
		username = in.readString();
		signature = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(signature);
	}
}
