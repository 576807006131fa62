/*
 * Carries the truth bomb settings from a JSON response: a promo number, a tag list, the male and
 * female hashtag lists and a show flag. Each key constant names the field for the @Key mapping,
 * the constructor parameter and the getter, and unknown keys are ignored.
 */
package com.obreren.android.api.model.truthbombs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TruthbombConfig extends LuluModel {

    public static final String PROMO = "promo";
    public static final String TAGS = "tags";
    public static final String HASHTAGS = "hashtags";
    public static final String SHOW = "show";

    @Key(PROMO)
    int promo;

    @Key(TAGS)
    List<String> tags;

    @Key(HASHTAGS)
    TruthbombHashtags hashtags;

    /**
     * show has no setter and is read through show(), so after construction it changes only through
     * direct field access within the package.
     */
    @Key(SHOW)
    boolean show;

    public TruthbombConfig(
            @JsonProperty(PROMO)    final int promo,
            @JsonProperty(TAGS)     final List<String> tags,
            @JsonProperty(HASHTAGS) final TruthbombHashtags hashtags,
            @JsonProperty(SHOW)     final boolean show) {
        this.promo = promo;
        // The tag list is stored as given, not copied, so a caller's later changes to it show
        // through getTags.
        this.tags = tags;
        this.hashtags = hashtags;
        this.show = show;
    }

    @JsonProperty(PROMO)
    public int getPromo() {
        return promo;
    }

    public void setPromo(int promo) {
        this.promo = promo;
    }

    @JsonProperty(TAGS)
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @JsonProperty(HASHTAGS)
    public TruthbombHashtags getHashtags() {
        return hashtags;
    }

    public void setHashtags(TruthbombHashtags hashtags) {
        this.hashtags = hashtags;
    }

    @JsonProperty(SHOW)
    public boolean show() {
        return show;
    }
}
