/*
 * Holds two lists of quality strings, read from and written to the JSON keys "best_qualities" and
 * "worst_qualities", while unknown keys are ignored. Jackson uses the no-argument constructor. The
 * getters hand back the stored lists themselves. HashtagsReview declares its own fields under the
 * same keys and overrides both getters.
 */
package com.obreren.android.api.model.wikidate.hashtags;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.LuluModel;

import java.util.List;

/**
 * POJO which holds both the "best qualities" and "worst qualities".<br>
 * <br>
 * This POJO is simple and not immutable.
 * 
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HashtagsQualities extends LuluModel {
    
    protected static final String BEST_QUALITIES = "best_qualities";
    protected static final String WORST_QUALITIES = "worst_qualities";
    
    @JsonProperty(BEST_QUALITIES)
    private List<String> best_qualities;
    @JsonProperty(WORST_QUALITIES)
    private List<String> worst_qualities;
    
    public HashtagsQualities() {    } // for JSON
    
    /**
     * Keeps the caller's lists rather than copies, so later changes to them show through the
     * getters.
     */
    public HashtagsQualities(List<String> best_qualities, List<String> worst_qualities) {
        this.best_qualities = best_qualities;
        this.worst_qualities = worst_qualities;
    }
    
    public List<String> getBestQualities() {
        return best_qualities;
    }
    
    public List<String> getWorstQualities() {
        return worst_qualities;
    }
    
}
