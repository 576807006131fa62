/*
 * Holds the hashtag suggestions split by gender, mapped from the male and female keys both by the
 * @Key annotations and by the constructor's @JsonProperty parameters.
 */
package com.obreren.android.api.model.truthbombs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TruthbombHashtags extends LuluModel {

    public static final String FEMALE = "female";
    public static final String MALE = "male";

    @Key(MALE)
    List<String> maleHashtags;

    @Key(FEMALE)
    List<String> femaleHashtags;

    /**
     * Male comes first in the parameter list. The lists are stored by reference, not copied, and
     * either one is null when Jackson finds no value for its key.
     */
    public TruthbombHashtags(
            @JsonProperty(MALE)     final List<String> maleTags,
            @JsonProperty(FEMALE)   final List<String> femaleTags) {
       this.maleHashtags = maleTags;
       this.femaleHashtags = femaleTags;
    }

    public List<String> getMaleHashtags() {
        return maleHashtags;
    }

    public void setMaleHashtags(List<String> maleHashtags) {
        this.maleHashtags = maleHashtags;
    }

    public List<String> getFemaleHashtags() {
        return femaleHashtags;
    }

    public void setFemaleHashtags(List<String> femaleHashtags) {
        this.femaleHashtags = femaleHashtags;
    }
}
