/*
 * Holds one truthbomb comment as Jackson reads it from JSON, ignoring unknown keys. Apart from the
 * text, every JSON field is read-only after parsing, and the censored flag exists only on the
 * device.
 */
package com.obreren.android.api.model.truthbombs;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.github.obreren.droid_utils.json.model.JsonModel;

import java.util.Date;

/**
 * A comment on a truthbomb, written under an anonymous conversation username.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TruthbombComment extends JsonModel {

    @JsonProperty("id")
    private String      id;

    @JsonProperty("text")
    private String      text;

    @JsonProperty("username")
    private String      username;

    @JsonProperty("created_on")
    private Date        createOn;

    /**
     * Both flags default to false when "is_author" or "is_creator" is missing from the JSON.
     */
    @JsonProperty("is_author")
    private boolean     isAuthor;

    @JsonProperty("is_creator")
    private boolean     isCreator;

    /** Set locally when the comment was flagged on this device; not part of the JSON. */
    @JsonIgnore
    private boolean     isCensored;

    public TruthbombComment() {}

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * The only setter for JSON data, so the shown text can be replaced after parsing while the id,
     * username and date cannot.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getUsername() {
        return username;
    }

    public Date getCreateOn() {
        return createOn;
    }

    public boolean isAuthor() {
        return isAuthor;
    }

    public boolean isCreator() {
        return isCreator;
    }

    @JsonIgnore
    public void setIsCensored(boolean isCensored) {
        this.isCensored = isCensored;
    }
}
