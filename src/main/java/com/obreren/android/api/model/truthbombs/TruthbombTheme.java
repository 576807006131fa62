/*
 * Describes the look of a truth bomb, namely a font weight, a background and an image id, as a
 * bean that Jackson fills and writes. It is also a Parcelable that Truthbomb nests through
 * writeValue. The class-level NON_NULL rule leaves any null field out of the JSON it writes. The
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package com.obreren.android.api.model.truthbombs;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(Include.NON_NULL)
public class TruthbombTheme extends JsonModel implements Parcelable {

    @JsonProperty("font_weight")
    private String fontWeight;

    @JsonProperty("background")
    TruthbombBackground background;

    @JsonProperty("image_id")
    String imageId;

    public TruthbombTheme() {
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public TruthbombBackground getBackground() {
        return background;
    }

    public void setBackground(TruthbombBackground background) {
        this.background = background;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    //****************************************************************************
    //******************************* PARCELABLE METHOD **************************
    //****************************************************************************

    protected TruthbombTheme(Parcel in) {
        fontWeight = in.readString();
        // The background goes through readValue and writeValue, which carry a type tag and allow
        // null; the class loader lets readValue find TruthbombBackground.
        background = (TruthbombBackground) in.readValue(TruthbombBackground.class.getClassLoader());
        imageId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fontWeight);
        dest.writeValue(background);
        dest.writeString(imageId);
    }

    /**
     * Android needs CREATOR to recreate themes from a Parcel, including when Truthbomb's readValue
     * rebuilds its theme.
     */
    public static final Parcelable.Creator<TruthbombTheme> CREATOR = new Parcelable.Creator<TruthbombTheme>() {
        @Override
        public TruthbombTheme createFromParcel(Parcel in) {
            return new TruthbombTheme(in);
        }

        @Override
        public TruthbombTheme[] newArray(int size) {
            return new TruthbombTheme[size];
        }
    };

}
