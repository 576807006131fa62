/*
 * Represents one truth bomb as a mutable bean that Jackson fills through the annotated fields and
 * the no-arg constructor, and that Android can pass between components as a Parcelable.
 * writeToParcel and the Parcel constructor must visit the fields in the same order, because a
 * Parcel carries no field names. Equality and hashing rest on id alone, so two instances with the
 * same id but different counts or text are equal.
 */
package com.obreren.android.api.model.truthbombs;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.obreren.android.api.model.user.AnonymousGuyProfile;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Truthbomb extends JsonModel implements Parcelable {

    /** Reserved id for the promo truth bomb */
    public static final String PROMO_TRUTH_BOMB_ID = "promo.truth.bomb";

    @JsonProperty("id")
    private String                  id;

    @JsonProperty("number_of_female_likes")
    private int                     numFemaleLikes;

    @JsonProperty("number_of_male_likes")
    private int                     numMaleLikes;

    @JsonProperty("number_of_comments")
    private int                     numComments;

    @JsonProperty("text")
    private String                  text;

    @JsonProperty("popularity")
    private float                   popularity;

    @JsonProperty("person_age")
    private int                     personAge;

    /**
     * Mapped from created_on. The getter and setter hand out and keep the same Date instance, so a
     * change made to that Date shows up in this object.
     */
    @JsonProperty("created_on")
    private Date                    createOn;

    @JsonProperty("location_name")
    private String                  locationName;

    @JsonProperty("school")
    private String                  school;

    @JsonProperty("is_creator")
    private boolean                 isCreator;

    @JsonProperty("gender")
    private String                  gender;

    @JsonProperty("theme")
    private TruthbombTheme          truthbombTheme;

    @JsonProperty("is_liked")
    private boolean                 isLiked;

    @JsonProperty("profile")
    private AnonymousGuyProfile     anonymousGuyProfile;

    public Truthbomb() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNumFemaleLikes() {
        return numFemaleLikes;
    }

    public void setNumFemaleLikes(int numFemaleLikes) {
        this.numFemaleLikes = numFemaleLikes;
    }

    public int getNumMaleLikes() {
        return numMaleLikes;
    }

    public void setNumMaleLikes(int numMaleLikes) {
        this.numMaleLikes = numMaleLikes;
    }

    public int getNumComments() {
        return numComments;
    }

    public void setNumComments(int numComments) {
        this.numComments = numComments;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getPopularity() {
        return popularity;
    }

    public void setPopularity(float popularity) {
        this.popularity = popularity;
    }

    public int getPersonAge() {
        return personAge;
    }

    public void setPersonAge(int personAge) {
        this.personAge = personAge;
    }

    public Date getCreateOn() {
        return createOn;
    }

    public void setCreateOn(Date createOn) {
        this.createOn = createOn;
    }

    public boolean isCreator() {
        return isCreator;
    }

    public void setCreator(boolean isCreator) {
        this.isCreator = isCreator;
    }

    public String getGender() {
        return gender;
    }

    public boolean isCreatorFemale() {
        // The comparison with female ignores case, so FEMALE also counts, while a null or any
        // other gender gives false.
        return "female".equalsIgnoreCase(this.gender);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public TruthbombTheme getTruthbombTheme() {
        return truthbombTheme;
    }

    public void setTruthbombTheme(TruthbombTheme truthbombTheme) {
        this.truthbombTheme = truthbombTheme;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public AnonymousGuyProfile getAnonymousGuyProfile() {
        return anonymousGuyProfile;
    }

    public void setAnonymousGuyProfile(AnonymousGuyProfile anonymousGuyProfile) {
        this.anonymousGuyProfile = anonymousGuyProfile;
    }

    //****************************************************************************
    //******************************* PARCELABLE METHOD **************************
    //****************************************************************************

    protected Truthbomb(Parcel in) {
        // Reads in exactly the order writeToParcel writes. Adding, moving or removing one read
        // without the matching write shifts every later value.
        id = in.readString();
        numFemaleLikes = in.readInt();
        numMaleLikes = in.readInt();
        numComments = in.readInt();
        text = in.readString();
        popularity = in.readFloat();
        personAge = in.readInt();
        // -1 is the marker writeToParcel uses for a missing date; any other value is epoch
        // milliseconds.
        long tmpCreateOn = in.readLong();
        createOn = tmpCreateOn != -1 ? new Date(tmpCreateOn) : null;
        locationName = in.readString();
        school = in.readString();
        // Booleans travel as one byte: writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        isCreator = in.readByte() != 0;
        gender = in.readString();
        // readValue needs a class loader that can find the class written by writeValue. A null
        // theme written by writeValue comes back as null.
        truthbombTheme = (TruthbombTheme) in.readValue(TruthbombTheme.class.getClassLoader());
        isLiked = in.readByte() != 0;
        anonymousGuyProfile = (AnonymousGuyProfile) in.readValue(AnonymousGuyProfile.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(numFemaleLikes);
        dest.writeInt(numMaleLikes);
        dest.writeInt(numComments);
        dest.writeString(text);
        dest.writeFloat(popularity);
        dest.writeInt(personAge);
        // A null date is written as -1 so the reader can tell an absent date from a present one; a
        // date whose getTime() is 1000 is written as 1000 and rebuilt as new Date(1000).
        dest.writeLong(createOn != null ? createOn.getTime() : -1L);
        dest.writeString(locationName);
        dest.writeString(school);
        dest.writeByte((byte) (isCreator ? 1 : 0));
        dest.writeString(gender);
        // writeValue writes a type tag ahead of the data and accepts null, and readValue in the
        // Parcel constructor consumes that tag.
        dest.writeValue(truthbombTheme);
        dest.writeByte((byte) (isLiked ? 1 : 0));
        dest.writeValue(anonymousGuyProfile);
    }
    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<Truthbomb> CREATOR = new Parcelable.Creator<Truthbomb>() {
        @Override
        public Truthbomb createFromParcel(Parcel in) {
            return new Truthbomb(in);
        }

        @Override
        public Truthbomb[] newArray(int size) {
            return new Truthbomb[size];
        }
    };

    //****************************************************************************
    //*********************************** OVERRIDDEN METHODS *********************
    //****************************************************************************

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass() is compared, an instance of a subclass never equals a Truthbomb, even
        // when the ids match.
        if (o == null || getClass() != o.getClass()) return false;
        Truthbomb truthbomb = (Truthbomb) o;
        // id must be set before equals is called, because a null id on this side throws
        // NullPointerException.
        return id.equals(truthbomb.id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal ids give equal hash codes; a null id throws
        // NullPointerException here too.
        return id.hashCode();
    }
}
