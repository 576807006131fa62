package com.obreren.android.api.model.wikidate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.concurrent.Immutable;

/**
 * Simple model for the API call to add a guy to the favourites.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class AddFavouriteGuyPayload extends LuluModel {

    private static final String GUY_ID = "guy_id";
    @Key(GUY_ID) private final String mGuyId;

    /**
     * Constructor method.
     *
     * @param guyId id of the guy to add.
     */
    @JsonCreator
    public AddFavouriteGuyPayload(@JsonProperty(GUY_ID) final String guyId) {
        super();

        mGuyId = guyId;
    }

    /**
     * Gets the guy id.
     *
     * @return the guy id.
     */
    @JsonProperty(GUY_ID)
    public String getGuyId() {
        return mGuyId;
    }
}
