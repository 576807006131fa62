package com.obreren.android.api.model.deardude;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.concurrent.Immutable;

/**
 * Body of the API call to vote on a poll.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class PollVotePostPayload extends LuluModel {

    private static final String ANSWER = "answer";
    @Key(ANSWER) private final String mAnswer;

    /**
     * Constructor method.
     *
     * @param answer the chosen answer of the poll.
     */
    @JsonCreator
    public PollVotePostPayload(@JsonProperty(ANSWER) final String answer) {
        super();

        mAnswer = answer;
    }

    /**
     * Gets the chosen answer.
     *
     * @return the chosen answer.
     */
    @JsonProperty(ANSWER)
    public String getAnswer() {
        return mAnswer;
    }
}
