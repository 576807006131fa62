/*
 * Carries a vote on a poll: the chosen answer as a string and the time the vote was created. The
 * date is cloned both when stored and when returned, so callers holding a Date cannot change the
 * instance. On JSON output a null date is left out, and a present one goes through the shared
 * simple date serializer.
 */
package com.obreren.android.api.model.deardude;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.github.obreren.droid_utils.json.jackson.JacksonDateUtils;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import java.util.Date;

import javax.annotation.concurrent.Immutable;

/**
 * A vote on a poll.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class PollVote extends LuluModel {
    private static final String ANSWER = "answer";
    private static final String CREATED_ON = "created_on";

    /**
     * The answer is a string here, while PollAnswer keeps its answer as an int, so code comparing
     * the two must convert one side.
     */
    @Key(ANSWER) private final String answer;
    @Key(CREATED_ON) private final Date created_on;

    @JsonCreator
    public PollVote(
            @JsonProperty(ANSWER) String answer,
            @JsonProperty(CREATED_ON) Date created_on
            ) {
        this.answer = answer;
        this.created_on = (created_on != null) ?
                (Date) created_on.clone() : null;
    }

    @JsonProperty(ANSWER)
    public String getAnswer() {
        return answer;
    }

    @JsonProperty(CREATED_ON)
    @JsonSerialize(
            include = JsonSerialize.Inclusion.NON_NULL,
            using = JacksonDateUtils.SimpleDateSerializer.class
            )
    public Date getCreated_on() {
        return (created_on != null) ?
                (Date) created_on.clone() : null;
    }
}
