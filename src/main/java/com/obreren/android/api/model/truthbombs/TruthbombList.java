/*
 * Holds one page of truthbombs that Jackson parses from "pages" and "results", and parcels it so
 * the page can move between Android components. writeToParcel writes the page count, then a flag
 * byte, then the list only when the flag is 0x01. The parcel constructor reads them back in that
 * same order.
 */
package com.obreren.android.api.model.truthbombs;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of truthbombs. Unknown JSON keys (per_page, next, ...) are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TruthbombList extends JsonModel implements Parcelable {

    /**
     * Total number of pages.
     */
    @JsonProperty("pages")
    private int pages;

    /**
     * Null when the JSON has no "results" key; the parcel keeps null apart from an empty list.
     */
    @JsonProperty("results")
    private List<Truthbomb> results;

    public TruthbombList() {}

    public int getPages() {
        return pages;
    }

    public List<Truthbomb> getResults() {
        return results;
    }

    public void setResults(List<Truthbomb> results) {
        this.results = results;
    }

    //****************************************************************************
    //******************************* PARCELABLE METHOD **************************
    //****************************************************************************

    protected TruthbombList(Parcel in) {
        // The page count must be read first, because writeToParcel writes it first.
        pages = in.readInt();
        // The flag byte tells a null list (0x00) from a present one (0x01). For example, pages=3
        // with results=null is parcelled as the int 3 and the byte 0, and it comes back with
        // results null, not an empty list.
        if (in.readByte() == 0x01) {
            results = new ArrayList<Truthbomb>();
            // The Truthbomb class loader lets readList find the element class when it rebuilds
            // each item.
            in.readList(results, Truthbomb.class.getClassLoader());
        } else {
            results = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pages);
        if (results == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(results);
        }
    }

    public static final Parcelable.Creator<TruthbombList> CREATOR = new Parcelable.Creator<TruthbombList>() {
        @Override
        public TruthbombList createFromParcel(Parcel in) {
            return new TruthbombList(in);
        }

        @Override
        public TruthbombList[] newArray(int size) {
            return new TruthbombList[size];
        }
    };

}
