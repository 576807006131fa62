/*
 * Describes one participant in a chat room: Jackson fills username, image and gender from JSON,
 * and the Parcel form carries only those three fields. Chat colors and a Picasso image Target are
 * held in memory alone, so they are gone after the object is rebuilt from a Parcel. getChatColors
 * then reloads the saved colors through ChatUIUtil on first use. getChatColorsId builds a text key
 * from the username and the image URL.
 */
package com.obreren.android.api.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.obreren.android.api.model.image.SuperSimpleImage;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.utils.ChatUIUtil;
import com.squareup.picasso.Target;

/**
 * POJO that represents a user that is attending to a certain chatroom. Only the
 * needed info are retrieved for the purpose of messaging.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatroomUser extends JsonModel implements Parcelable {

	// ---------------------------------------------------------------------------
	// Parcelable.Creator
	// ---------------------------------------------------------------------------

	public static final Parcelable.Creator<ChatroomUser> CREATOR = new Parcelable.Creator<ChatroomUser>() {
		@Override
		public ChatroomUser createFromParcel(Parcel in) {
			return new ChatroomUser(in);
		}

		@Override
		public ChatroomUser[] newArray(int size) {
			return new ChatroomUser[size];
		}
	};

	// ---------------------------------------------------------------------------
	// Model properties
	// ---------------------------------------------------------------------------

	@JsonProperty("username")
	String username;

	@JsonProperty("image")
	SuperSimpleImage image;

	@JsonProperty("gender")
	String gender;
	
	/**
	 * Cached colors; this stays null until setChatColors sets it or getChatColors loads it.
	 */
	ChatUIUtil.ChatColors colors;

	/**
	 * Picasso keeps only a weak reference to a Target, so this field keeps the Target reachable
	 * while the image loads.
	 */
	Target imageTarget;
	// ---------------------------------------------------------------------------
	// Constructor(s)
	// ---------------------------------------------------------------------------

	/**
	 * DO NOT REMOVE. DO NOT IMMEDIATELY IMPLEMENT. Default constructor, needed
	 * by Jackson.
	 */
	public ChatroomUser() {
	}

	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public SuperSimpleImage getImage() {
		return image;
	}

	public void setImage(SuperSimpleImage image) {
		this.image = image;
	}

	public BaseUserProfile.Gender getGender() {
		// Lowercases the text and compares it to each Gender value; any text that matches neither
		// falls back to MALE.
		return (gender.toLowerCase().equals(BaseUserProfile.Gender.MALE
				.getValue()) ? BaseUserProfile.Gender.MALE
				: (gender.toLowerCase().equals(
						BaseUserProfile.Gender.FEMALE.getValue()) ? BaseUserProfile.Gender.FEMALE
						: BaseUserProfile.Gender.MALE));
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
	
	/**
	 * Returns the chat colors of this user, loading the saved ones on first
	 * use.
	 */
	public ChatUIUtil.ChatColors getChatColors() {
		// Colors are loaded once and cached, and a value set through setChatColors is returned
		// without calling ChatUIUtil.
		if (colors == null) {
			colors = ChatUIUtil.INSTANCE.getSavedChatColors(this);
		}
		return colors;
	}
	
	/**
	 * Sets the chat colors of this user.
	 */
	public void setChatColors(ChatUIUtil.ChatColors colors) {
		this.colors = colors;
	}

	// ---------------------------------------------------------------------------
	// Parcelable methods
	// ---------------------------------------------------------------------------

	protected ChatroomUser(Parcel in) {
		// Fields are read in the order writeToParcel writes them: username, image, gender. Colors
		// and imageTarget are not restored.
		username = in.readString();
		image = (SuperSimpleImage) in
				.readValue(SuperSimpleImage.class.getClassLoader());
		gender = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeValue(image);
		dest.writeString(gender);
	}

	public String getChatColorsId() {
		// A null image gives the username plus "_girl"; otherwise the result is the username, then
		// the image URL, then "_guy". For example, username "u1" with no image gives "u1_girl".
		return username
				+ (image == null ? "_girl" : (image.getUrl() + "_guy"));
	}

	public void setImageTarget(Target imageTarget) {
		this.imageTarget = imageTarget;
	}

	public Target getImageTarget() {
		return imageTarget;
	}
}
