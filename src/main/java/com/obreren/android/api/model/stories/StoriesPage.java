/*
 * Builds one page of Story results from a JSON response: Jackson matches each paging key to a
 * constructor parameter, and the values pass unchanged to PaginatedContentList. Keys the class
 * does not name are ignored.
 */
package com.obreren.android.api.model.stories;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.PaginatedContentList;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoriesPage extends PaginatedContentList<Story> {

    /**
     * Only per_page is an int; next, page, previous, total and pages arrive and are passed on as
     * strings.
     */
    public StoriesPage(@JsonProperty("per_page") final int perPage,
            @JsonProperty("next") final String next,
            @JsonProperty("page") final String page,
            @JsonProperty("previous") final String previous,
            @JsonProperty("total") final String total,
            @JsonProperty("pages") final String pages,
            @JsonProperty("results") final List<Story> results) {
        super(perPage, next, page, previous, total, pages, results);
    }
}
