/*
 * Holds five on/off notification preferences as an immutable value. CurrentDudeUser uses it when
 * reading the user and CurrentDudeUserPayload uses it when sending an update. Each flag maps to
 * one JSON key through a constant shared by the Google client @Key and Jackson. Constant names can
 * differ from the wire names; for example, CHAT maps to messaging and REVIEWS_BY_GIRLS to
 * on_reviews.
 */
package com.obreren.android.api.model.dudes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.concurrent.Immutable;

/**
 * Model for dude notification settings.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class DudeNotifications extends LuluModel {

    private static final String REVIEWS_BY_GIRLS = "on_reviews";
    private static final String SEXED_UPDATES = "sexed";
    private static final String UPDATES_ON_STATS = "updates_on_stats";
    private static final String TRUTHBOMBS = "truthbombs";
    private static final String CHAT = "messaging";

    /**
     * The flags are primitive booleans, so each one is true or false and can never be null.
     */
    @Key(REVIEWS_BY_GIRLS) private final boolean reviewsByGirls;
    @Key(SEXED_UPDATES) private final boolean sexedUpdates;
    @Key(UPDATES_ON_STATS) private final boolean updatesOnStats;
    @Key(TRUTHBOMBS) private final boolean truthbombs;
    @Key(CHAT) private final boolean chat;

    public DudeNotifications(
            @JsonProperty(REVIEWS_BY_GIRLS) boolean reviewsByGirls,
            @JsonProperty(SEXED_UPDATES) boolean sexedUpdates,
            @JsonProperty(UPDATES_ON_STATS) boolean updatesOnStats,
            @JsonProperty(TRUTHBOMBS) boolean truthbombs,
            @JsonProperty(CHAT) boolean chat
            ) {
        this.reviewsByGirls = reviewsByGirls;
        this.sexedUpdates = sexedUpdates;
        this.updatesOnStats = updatesOnStats;
        this.truthbombs = truthbombs;
        this.chat = chat;
    }

    @JsonProperty(REVIEWS_BY_GIRLS)
    public boolean getReviewsByGirls() {
        return reviewsByGirls;
    }

    @JsonProperty(SEXED_UPDATES)
    public boolean getSexedUpdates() {
        return sexedUpdates;
    }

    @JsonProperty(UPDATES_ON_STATS)
    public boolean getUpdatesOnStats() {
        return updatesOnStats;
    }

    @JsonProperty(TRUTHBOMBS)
    public boolean getTruthbombs() {
        return truthbombs;
    }

    @JsonProperty(CHAT)
    public boolean getChat() {
        return chat;
    }

}
