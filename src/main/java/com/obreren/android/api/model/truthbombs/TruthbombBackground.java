/*
 * Holds the two image URLs of a truthbomb background and carries them between Android components
 * as a Parcelable. Jackson fills the fields from the "url" and "320x320" keys and ignores any
 * other key. The parcel constructor reads the strings in the same order writeToParcel writes them,
 * and CREATOR hands each parcel to that constructor.
 */
package com.obreren.android.api.model.truthbombs;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;

/**
 * Background image of a truthbomb: the full-size URL and the 320x320 variant
 * asked for with image_dimensions=320x320.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TruthbombBackground extends JsonModel implements Parcelable {

    @JsonProperty("url")
    private String url;

    /**
     * Either URL stays null when its key is missing from the JSON; writeString and readString
     * carry that null through the parcel.
     */
    @JsonProperty("320x320")
    private String threeTwentyUrl;

    public TruthbombBackground() {
    }

    public String getUrl() {
        return url;
    }

    public String getThreeTwentyUrl() {
        return threeTwentyUrl;
    }

    //****************************************************************************
    //******************************* PARCELABLE METHOD **************************
    //****************************************************************************

    protected TruthbombBackground(Parcel in) {
        // The read order must match writeToParcel, url first and then threeTwentyUrl; swapping one
        // side would silently exchange the two URLs.
        url = in.readString();
        threeTwentyUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(threeTwentyUrl);
    }

    /**
     * The platform finds this static field by name to rebuild instances; newArray only allocates
     * an array of nulls.
     */
    public static final Parcelable.Creator<TruthbombBackground> CREATOR = new Parcelable.Creator<TruthbombBackground>() {
        @Override
        public TruthbombBackground createFromParcel(Parcel in) {
            return new TruthbombBackground(in);
        }

        @Override
        public TruthbombBackground[] newArray(int size) {
            return new TruthbombBackground[size];
        }
    };

}
