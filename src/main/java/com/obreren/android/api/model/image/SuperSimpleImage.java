/*
 * Carries an image URL and its thumbnail URL, filled by Jackson from the url and thumbnail keys
 * and passed between Android components as a Parcelable. writeToParcel() writes the two strings,
 * and the protected Parcel constructor reads them back in the same order. CREATOR calls that
 * constructor when Android rebuilds the object.
 */
package com.obreren.android.api.model.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;

/**
 * POJO that represents an image with only its URL and the URL of its
 * thumbnail, as attached to a chatroom user.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SuperSimpleImage extends JsonModel implements Parcelable {

	// ---------------------------------------------------------------------------
	// Parcelable.Creator
	// ---------------------------------------------------------------------------

	public static final Parcelable.Creator<SuperSimpleImage> CREATOR = new Parcelable.Creator<SuperSimpleImage>() {
		@Override
		public SuperSimpleImage createFromParcel(Parcel in) {
			// Delegates to the Parcel constructor, which must read the fields in the order
			// writeToParcel() wrote them.
			return new SuperSimpleImage(in);
		}

		@Override
		public SuperSimpleImage[] newArray(int size) {
			return new SuperSimpleImage[size];
		}
	};

	// ---------------------------------------------------------------------------
	// Model properties
	// ---------------------------------------------------------------------------

	@JsonProperty("url")
	String url;

	@JsonProperty("thumbnail")
	String thumbnail;

	// ---------------------------------------------------------------------------
	// Constructor(s)
	// ---------------------------------------------------------------------------

	/**
	 * DO NOT REMOVE. Default constructor, needed by Jackson.
	 */
	public SuperSimpleImage() {
	}

	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------

	public String getUrl() {
		return url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	// ---------------------------------------------------------------------------
	// Parcelable methods
	// ---------------------------------------------------------------------------

	protected SuperSimpleImage(Parcel in) {
		// The order must match writeToParcel(): url first, then thumbnail. Swapping one side would
		// exchange the two URLs. A null field is written and read back as null.
		url = in.readString();
		thumbnail = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(thumbnail);
	}
}
