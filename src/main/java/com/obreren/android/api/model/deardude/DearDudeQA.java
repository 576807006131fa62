/*
 * Holds one question-and-answer entry as an immutable value that is read from and written to JSON.
 * Each field's JSON name lives in one constant, so the Google client's @Key mapping and Jackson's
 * constructor and getter bindings always use the same key. The creation date is cloned both when
 * stored and when returned, so neither the caller's Date nor a returned one can change the value
 * held here.
 */
package com.obreren.android.api.model.deardude;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.github.obreren.droid_utils.json.jackson.JacksonDateUtils;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.image.Image;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * DearDude question -> answer.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class DearDudeQA extends LuluModel {
    /**
     * Unknown JSON keys are ignored by the class annotation, so only these six names are read.
     * Renaming a constant changes the wire name for both the Google client mapping and Jackson at
     * once.
     */
    private static final String ANSWER = "answer";
    private static final String CREATED_ON = "created_on";
    private static final String ID = "id";
    private static final String IMAGE = "image";
    private static final String POLL_ID = "poll_id";
    private static final String QUESTION = "question";

    @Key(ANSWER) private final String answer;
    @Key(CREATED_ON) private final Date created_on;
    @Key(ID) private final String id;
    @Key(POLL_ID) private final String poll_id;
    @Key(QUESTION) private final String question;
    @Key(IMAGE) private final Image image;

    @JsonCreator
    public DearDudeQA(
            @JsonProperty(ANSWER) String answer,
            @JsonProperty(CREATED_ON) Date created_on,
            @JsonProperty(ID) String id,
            @JsonProperty(POLL_ID) String poll_id,
            @JsonProperty(QUESTION) String question,
            @JsonProperty(IMAGE) Image image
            ) {
        this.answer = answer;
        // Date is mutable, so a clone is stored instead of the caller's object; a null date passes
        // through, so an absent created_on stays null.
        this.created_on = (created_on != null) ?
                (Date) created_on.clone() : null;
        this.id = id;
        this.poll_id = poll_id;
        this.question = question;
        this.image = image;
    }

    @JsonProperty(ANSWER)
    public String getAnswer() {
        return answer;
    }

    /**
     * NON_NULL drops the key from Jackson output when the date is null instead of writing null. A
     * present date is written by the shared simple date serializer, and each call returns a fresh
     * clone.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(CREATED_ON)
    @JsonSerialize(using = JacksonDateUtils.SimpleDateSerializer.class)
    @CheckForNull
    public Date getCreated_on() {
        return (created_on != null) ?
                (Date) created_on.clone() : null;
    }

    @JsonProperty(ID)
    public String getId() {
        return id;
    }

    @JsonProperty(POLL_ID)
    public String getPollId() {
        return poll_id;
    }

    @JsonProperty(QUESTION)
    public String getQuestion() {
        return question;
    }

    @JsonProperty(IMAGE)
    public Image getImage() {
        return image;
    }
}
