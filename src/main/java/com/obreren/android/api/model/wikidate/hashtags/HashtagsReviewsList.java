package com.obreren.android.api.model.wikidate.hashtags;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.PaginatedContentList;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Class representing the API response for getting the list of guy hashtags reviews.<br>
 * Extends {@link PaginatedContentList} with hashtags reviews objects, to get automatic
 * pagination support.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class HashtagsReviewsList extends PaginatedContentList<HashtagsReview> {
    
    /**
     * Jackson builds each page through this constructor, matching every argument to its JSON key;
     * per_page arrives as an int, while page, total and pages arrive as strings.
     */
    @JsonCreator
    public HashtagsReviewsList(
            @JsonProperty("per_page")       int per_page,
            @JsonProperty("next")           String next, 
            @JsonProperty("page")           String page,
            @JsonProperty("previous")       String previous,
            @JsonProperty("total")          String total, 
            @JsonProperty("pages")          String pages,
            @JsonProperty("results")        List<HashtagsReview> results) {
        // Paging values go to PaginatedContentList; this class only fixes the element type to
        // HashtagsReview.
        super(per_page, next, page, previous, total, pages, results);
    }

}
