/*
 * Maps a paginated JSON response whose results are GuyProfile entries. Jackson calls the annotated
 * constructor with the fields picked by name and skips unknown fields. Each value goes unchanged
 * to PaginatedContentList.
 */
package com.obreren.android.api.model.wikidate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.PaginatedContentList;
import com.obreren.android.api.model.user.GuyProfile;

import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Model class for the API response containing a list of guy profiles.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ThreadSafe
public class GuysList extends PaginatedContentList<GuyProfile> {

    /**
     * Only per_page is an int; page, total and pages arrive as strings. Under Jackson's default
     * settings, a missing per_page gives 0.
     */
    @JsonCreator
    public GuysList(
            @JsonProperty("per_page") final int perPage,
            @JsonProperty("next") final String next,
            @JsonProperty("page") final String page,
            @JsonProperty("previous") final String previous,
            @JsonProperty("total") final String total,
            @JsonProperty("pages") final String pages,
            @JsonProperty("results") final List<GuyProfile> results) {

        // The arguments must follow the superclass constructor's order. Since all but the first
        // and last are Strings, swapping two of them would still compile.
        super(perPage, next,  page,  previous, total, pages, results);
    }

}
