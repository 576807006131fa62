/*
 * Profile without identity fields, filled by Jackson and passed between Android components as a
 * Parcelable. writeToParcel emits age, then overall, then the six lists in a fixed order, each
 * preceded by a presence byte. The Parcel constructor reads them back in exactly that order, so
 * the two methods must always be changed together. Unlike the guy profile base model, qualities
 * here are plain string lists rather than maps of values.
 */
package com.obreren.android.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable profile of a guy whose identity is not disclosed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnonymousGuyProfile extends JsonModel implements Parcelable {

    /**
     * Jackson needs this no-argument constructor because the class declares no creator; it then
     * fills values through the annotated fields or the setters.
     */
    public AnonymousGuyProfile() {}
    
    @JsonProperty("age") private int age;
    @JsonProperty("overall") String overall;
    @JsonProperty("best_things") private List<String> bestThings;
    @JsonProperty("worst_things") private List<String> worstThings;
    @JsonProperty("turn_offs") private List<String> turnOffs;
    @JsonProperty("turn_ons") private List<String> turnOns;
    @JsonProperty("worst_qualities") private List<String> worstQualities;
    @JsonProperty("best_qualities") private List<String> bestQualities;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getOverall() {
        return overall;
    }

    public void setOverall(String overall) {
        this.overall = overall;
    }

    public List<String> getBestThings() {
        return bestThings;
    }

    public void setBestThings(List<String> bestThings) {
        this.bestThings = bestThings;
    }

    public List<String> getWorstThings() {
        return worstThings;
    }

    public void setWorstThings(List<String> worstThings) {
        this.worstThings = worstThings;
    }

    public List<String> getTurnOffs() {
        return turnOffs;
    }

    public void setTurnOffs(List<String> turnOffs) {
        this.turnOffs = turnOffs;
    }

    public List<String> getTurnOns() {
        return turnOns;
    }

    public void setTurnOns(List<String> turnOns) {
        this.turnOns = turnOns;
    }

    public List<String> getWorstQualities() {
        return worstQualities;
    }

    public void setWorstQualities(List<String> worstQualities) {
        this.worstQualities = worstQualities;
    }

    public List<String> getBestQualities() {
        return bestQualities;
    }

    public void setBestQualities(List<String> bestQualities) {
        this.bestQualities = bestQualities;
    }



    /**
     * Reads fields in the exact order writeToParcel wrote them; any mismatch would shift every
     * later value. Each list is preceded by a flag: 0x01 means a list follows, and any other byte
     * means null. That way a null list and an empty list each survive the round trip as
     * themselves.
     */
    protected AnonymousGuyProfile(Parcel in) {
        age = in.readInt();
        overall = in.readString();
        if (in.readByte() == 0x01) {
            bestThings = new ArrayList<String>();
            // readList appends into the list it is given, so the list is created empty first; the
            // class loader is used to resolve element types while unmarshalling.
            in.readList(bestThings, String.class.getClassLoader());
        } else {
            bestThings = null;
        }
        if (in.readByte() == 0x01) {
            worstThings = new ArrayList<String>();
            in.readList(worstThings, String.class.getClassLoader());
        } else {
            worstThings = null;
        }
        if (in.readByte() == 0x01) {
            turnOffs = new ArrayList<String>();
            in.readList(turnOffs, String.class.getClassLoader());
        } else {
            turnOffs = null;
        }
        if (in.readByte() == 0x01) {
            turnOns = new ArrayList<String>();
            in.readList(turnOns, String.class.getClassLoader());
        } else {
            turnOns = null;
        }
        if (in.readByte() == 0x01) {
            worstQualities = new ArrayList<String>();
            in.readList(worstQualities, String.class.getClassLoader());
        } else {
            worstQualities = null;
        }
        if (in.readByte() == 0x01) {
            bestQualities = new ArrayList<String>();
            in.readList(bestQualities, String.class.getClassLoader());
        } else {
            bestQualities = null;
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(age);
        dest.writeString(overall);
        // A null list writes only the 0x00 flag and no list, while an empty list writes 0x01 plus
        // an empty list, which keeps null distinct from empty for the reader.
        if (bestThings == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(bestThings);
        }
        if (worstThings == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(worstThings);
        }
        if (turnOffs == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(turnOffs);
        }
        if (turnOns == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(turnOns);
        }
        if (worstQualities == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(worstQualities);
        }
        if (bestQualities == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(bestQualities);
        }
    }

    /**
     * Android finds the parcel factory through this static field by the name CREATOR, so it must
     * keep that name even though no code here references it.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AnonymousGuyProfile> CREATOR = new Parcelable.Creator<AnonymousGuyProfile>() {
        @Override
        public AnonymousGuyProfile createFromParcel(Parcel in) {
            return new AnonymousGuyProfile(in);
        }

        @Override
        public AnonymousGuyProfile[] newArray(int size) {
            // Returns a sized array of nulls, as Parcelable.Creator expects for building typed
            // arrays.
            return new AnonymousGuyProfile[size];
        }
    };
}
