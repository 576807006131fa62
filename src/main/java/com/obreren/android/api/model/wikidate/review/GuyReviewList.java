package com.obreren.android.api.model.wikidate.review;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.PaginatedContentList;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Class representing the API response for getting the list of guy reviews.<br>
 * Extends {@link PaginatedContentList} with guy reviews objects, to get automatic
 * pagination support.<br>     
 * <br>
 * Immutable and thread-safe.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class GuyReviewList extends PaginatedContentList<GuyReview> {

    /**
     * Jackson builds each page through this constructor, matching every argument to its JSON key;
     * per_page arrives as an int, while page, total and pages arrive as strings.
     */
    @JsonCreator
    public GuyReviewList(
            @JsonProperty("per_page")       int per_page,
            @JsonProperty("next")           String next, 
            @JsonProperty("page")           String page,
            @JsonProperty("previous")       String previous,
            @JsonProperty("total")          String total, 
            @JsonProperty("pages")          String pages,
            @JsonProperty("results")        List<GuyReview> results) {
        // Paging values go to PaginatedContentList; this class only fixes the element type to
        // GuyReview.
        super(per_page, next, page, previous, total, pages, results);
    }

}
