/*
 * Holds a score and a see_score value, both kept as strings with no parsing, read or written under
 * those two JSON keys by both the Google client and Jackson.
 */
package com.obreren.android.api.model.dudes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class DudeScore extends LuluModel {
    private static final String SCORE = "score";
    private static final String SEE_SCORE = "see_score";

    @Key(SCORE) private final String score;
    @Key(SEE_SCORE) private final String seeScore;

    /**
     * The see_score argument is stored in seeScore and returned by getSeeScore under the same JSON
     * key.
     */
    public DudeScore(
            @JsonProperty(SCORE) String score,
            @JsonProperty(SEE_SCORE) String see_score
            ) {
        this.score = score;
        this.seeScore = see_score;
    }

    @JsonProperty(SCORE)
    public String getScore() {
        return score;
    }

    @JsonProperty(SEE_SCORE)
    public String getSeeScore() {
        return seeScore;
    }
}
