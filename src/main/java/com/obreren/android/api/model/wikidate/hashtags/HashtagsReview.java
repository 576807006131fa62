package com.obreren.android.api.model.wikidate.hashtags;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * 
 * POJO representing an hashtags review for a Guy.<br>
 * <br>
 * Compared to {@link HashtagsQualities}, this contains also other hashtags review info,
 * like the id, the guy, creation date and so forth.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class HashtagsReview extends HashtagsQualities {
    
    // keys
    private static final String ID = "id";
    private static final String GUY_ID = "guy_id";
    private static final String IS_CREATOR = "is_creator";
    /**
     * created_on is bound to a java.util.Date; how the string is parsed depends on the
     * ObjectMapper configuration.
     */
    private static final String CREATED_ON = "created_on";
    private static final String BEST_QUALITIES = "best_qualities";
    private static final String WORST_QUALITIES = "worst_qualities";
    
    @JsonProperty(ID)
    private String id;
    @JsonProperty(GUY_ID)
    private String guy_id;
    /**
     * Primitive boolean, so when the is_creator key is missing the field keeps its default false.
     */
    @JsonProperty(IS_CREATOR)
    private boolean is_creator;
    @JsonProperty(CREATED_ON)
    private Date created_on;
    
    @JsonProperty(BEST_QUALITIES)
    private List<String> best_qualities;
    @JsonProperty(WORST_QUALITIES)
    private List<String> worst_qualities;
    
    /** 
     * Default constructor for JSON deserialization
     */
    public HashtagsReview() {
    }
    
    /* getters and setters */
    
    public String getId() {
        return id;
    }
    /**
     * The public setters and no-argument constructor let Jackson fill this object after creating
     * it.
     */
    public void setId(String id) {
        this.id = id;
    }
    public String getGuy_id() {
        return guy_id;
    }
    public void setGuy_id(String guy_id) {
        this.guy_id = guy_id;
    }
    /**
     * The bean name isIs_creator gives the property name is_creator; renaming the method changes
     * the property Jackson sees.
     */
    public boolean isIs_creator() {
        return is_creator;
    }
    public void setIs_creator(boolean is_creator) {
        this.is_creator = is_creator;
    }
    public Date getCreated_on() {
        return created_on;
    }
    public void setCreated_on(Date created_on) {
        this.created_on = created_on;
    }
    public List<String> getBest_qualities() {
        return best_qualities;
    }
    public void setBest_qualities(List<String> best_qualities) {
        this.best_qualities = best_qualities;
    }
    public List<String> getWorst_qualities() {
        return worst_qualities;
    }
    public void setWorst_qualities(List<String> worst_qualities) {
        this.worst_qualities = worst_qualities;
    } 
    /**
     * The lists are read into this class's own fields, so the inherited getters return those.
     */
    @Override
    public List<String> getBestQualities() {
        return best_qualities;
    }
    @Override
    public List<String> getWorstQualities() {
        return worst_qualities;
    }
    
}
