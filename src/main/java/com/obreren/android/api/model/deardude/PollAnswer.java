/*
 * Holds one proposed answer of a poll: its display text, an int answer value and its vote share.
 * It is immutable and is read or written by Jackson and the Google client under the same key
 * names. It also implements Serializable, and the fixed serialVersionUID must stay unchanged for
 * earlier serialized instances to deserialize.
 */
package com.obreren.android.api.model.deardude;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import java.io.Serializable;

import javax.annotation.concurrent.Immutable;

/**
 * A poll's proposed answer
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class PollAnswer extends LuluModel implements Serializable {
    private static final String ANSWER = "answer";
    private static final String PERCENTAGE_OF_VOTES = "percentage_of_votes";
    private static final String TEXT = "text";
    private static final long serialVersionUID = 3146294038306903659L;
    @Key(TEXT) private final String text;
    @Key(ANSWER) private final int answer;
    /**
     * The vote share is kept as the string the server sends, and no number parsing happens here.
     */
    @Key(PERCENTAGE_OF_VOTES) private final String percentage_of_votes;

    @JsonCreator
    public PollAnswer(
            @JsonProperty(TEXT) String text,
            @JsonProperty(ANSWER) int answer,
            @JsonProperty(PERCENTAGE_OF_VOTES) String percentage_of_votes
            ) {
        this.text = text;
        this.answer = answer;
        this.percentage_of_votes = percentage_of_votes;
    }

    @JsonProperty(TEXT)
    public String getText() {
        return text;
    }

    @JsonProperty(ANSWER)
    public int getAnswer() {
        return answer;
    }

    @JsonProperty(PERCENTAGE_OF_VOTES)
    public String getPercentageOfVotes() {
        return percentage_of_votes;
    }
}
