/*
 * Binds one JSON page of tweets and its paging fields, passing all of them to the generic
 * paginated list.
 */
package com.obreren.android.api.model.tweets;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.PaginatedContentList;

import java.util.List;

public class TweetPage extends PaginatedContentList<Tweet> {
    
    public TweetPage(
    		@JsonProperty("per_page") int per_page, 
    		@JsonProperty("next") String next, 
    		@JsonProperty("page") String page, 
    		@JsonProperty("previous") String previous, 
    		@JsonProperty("total") String total, 
    		@JsonProperty("pages") String pages, 
    		@JsonProperty("results") List<Tweet> results) {
        // Arguments pass on in declared order; only per_page is numeric, and the other paging
        // values stay strings.
        super(per_page, next, page, previous, total, pages, results);
    }
}
