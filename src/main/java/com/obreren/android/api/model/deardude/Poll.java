/*
 * Holds a poll, its proposed answers and a current_vote value as an immutable value. Constructor
 * inputs are copied: the answer list into an immutable list, with a null list replaced by the
 * inherited EMPTY_LIST, and the date cloned. The getters also return copies of the list and the
 * date, so callers cannot alter the poll held here.
 */
package com.obreren.android.api.model.deardude;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.image.Image;

import java.util.Date;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * DearDude poll.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class Poll extends LuluModel {
    private static final String ANSWERS = "answers";
    private static final String CREATED_ON = "created_on";
    private static final String CURRENT_VOTE = "current_vote";
    private static final String ID = "id";
    private static final String IMAGE = "image";
    private static final String TEXT = "text";

    @Key(TEXT) private final String text;
    /**
     * An absent answers list is replaced by EMPTY_LIST in the constructor instead of being stored
     * as null.
     */
    @Key(ANSWERS) private final ImmutableList<PollAnswer> answers;
    @Key(CURRENT_VOTE) private final String current_vote;
    @Key(CREATED_ON) private final Date created_on;
    @Key(ID) private final String id;
    @Key(IMAGE) private final Image image;

    public Poll(
            @JsonProperty(TEXT) String text,
            @JsonProperty(ANSWERS) List<PollAnswer> answers,
            @JsonProperty(CURRENT_VOTE) String current_vote,
            @JsonProperty(CREATED_ON) Date created_on,
            @JsonProperty(ID) String id,
            @JsonProperty(IMAGE) Image image
            ) {
        this.text = text;
        // ImmutableList.copyOf copies the elements, so later changes to the caller's list do not
        // reach the poll. It throws NullPointerException if any element is null.
        this.answers = (answers != null) ?
                ImmutableList.copyOf(answers) : EMPTY_LIST;
        this.current_vote = current_vote;
        this.created_on = (created_on != null) ?
                (Date) created_on.clone() : null;
        this.id = id;
        this.image = image;
    }

    @JsonProperty(TEXT)
    public String getText() {
        return text;
    }

    @JsonProperty(ANSWERS)
    public List<PollAnswer> getAnswers() {
        // The list goes through ImmutableList.copyOf, so the result is read-only whatever the
        // caller does with it.
        return (answers != null) ?
                ImmutableList.copyOf(answers) : EMPTY_LIST;
    }

    @JsonProperty(CURRENT_VOTE)
    public String getCurrentVote() {
        return current_vote;
    }

    @JsonProperty(CREATED_ON)
    public Date getCreatedOn() {
        // The stored date is cloned, so a caller who changes the returned Date leaves the poll
        // unchanged; null stays null.
        return (created_on != null) ?
                (Date) created_on.clone() : null;
    }

    @JsonProperty(ID)
    public String getId() {
        return id;
    }

    @JsonProperty(IMAGE)
    public Image getImage() {
        return image;
    }
}
