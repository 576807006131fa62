package com.obreren.android.api.model.wikidate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.Nonnull;

/**
* Class representing a guy relationship.
*/
public class Relationship extends LuluModel {

    public static final String GIRL = "girl";
    public static final String GIRL_NOUN_PHRASE = "girl_noun_phrase";
    public static final String GIRL_FIRST_PERSON = "girl_first_person";
    public static final String GIRL_FIRST_PERSON_NOUN_PHRASE = "girl_first_person_noun_phrase";
    public static final String GUY = "guy";
    public static final String NOUN = "noun";

    @Key(GIRL) private final String mGirl;
    @Key(GIRL_NOUN_PHRASE) private final String mGirlNounPhrase;
    @Key(GIRL_FIRST_PERSON) private final String mGirlFirstPerson;
    @Key(GIRL_FIRST_PERSON_NOUN_PHRASE) private final String mGirlFirstPersonNounPhrase;
    @Key(GUY) private final String mGuy;
    @Key(NOUN) private final String mNoun;

    /**
     * Constructor method.
     *
     * @param girl string representing the girl form of the relationship.
     * @param girlNounPhrase string representing the girl noun phrase form of the relationship.
     * @param girlFirstPerson string representing the girl first person form of the relationship.
     * @param girlFirstPersonNounPhrase string representing the girl first person noun phrase form
     * of the relationship.
     * @param guy string representing the guy form of the relationship.
     * @param noun string representing the noun form of the relationship.
     */
    @JsonCreator
    public Relationship(
            @JsonProperty(GIRL) @Nonnull final String girl,
            @JsonProperty(GIRL_NOUN_PHRASE) final String girlNounPhrase,
            @JsonProperty(GIRL_FIRST_PERSON) final String girlFirstPerson,
            @JsonProperty(GIRL_FIRST_PERSON_NOUN_PHRASE) final String girlFirstPersonNounPhrase,
            @JsonProperty(GUY) final String guy,
            @JsonProperty(NOUN) final String noun) {

        // Only girl is marked @Nonnull; Jackson passes null for any other form missing from the
        // JSON, and nothing here checks either case.
        super();

        mGirl = girl;
        mGirlNounPhrase = girlNounPhrase;
        mGirlFirstPerson = girlFirstPerson;
        mGirlFirstPersonNounPhrase = girlFirstPersonNounPhrase;
        mGuy = guy;
        mNoun = noun;
    }

    /**
     * Gets the girl form.
     *
     * @return the girl form.
     */
    @JsonProperty(GIRL)
    public String getGirl() {
        // Each getter uses the same key as its field and constructor parameter; all three must
        // change together or serialisation and parsing will disagree.
        return mGirl;
    }

    /**
     * Gets the girl noun phrase form.
     *
     * @return the girl noun phrase form.
     */
    @JsonProperty(GIRL_NOUN_PHRASE)
    public String getGirlNounPhrase() {
        return mGirlNounPhrase;
    }

    /**
     * Gets the girl first person form.
     *
     * @return the girl first person form.
     */
    @JsonProperty(GIRL_FIRST_PERSON)
    public String getGirlFirstPerson() {
        return mGirlFirstPerson;
    }

    /**
     * Gets the girl first person noun phrase form.
     *
     * @return the girl first person noun phrase form.
     */
    @JsonProperty(GIRL_FIRST_PERSON_NOUN_PHRASE)
    public String getGirlFirstPersonNounPhrase() {
        return mGirlFirstPersonNounPhrase;
    }

    /**
     * Gets the guy form.
     *
     * @return the guy form.
     */
    @JsonProperty(GUY)
    public String getGuy() {
        return mGuy;
    }

    /**
     * Gets the noun form.
     *
     * @return the noun form.
     */
    @JsonProperty(NOUN)
    public String getNoun() {
        return mNoun;
    }
}
