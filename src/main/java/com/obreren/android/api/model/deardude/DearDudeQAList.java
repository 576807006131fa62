/*
 * Gives a page of question-and-answer entries a concrete type, so Jackson can bind the results
 * array to DearDudeQA elements. All paging fields go unchanged to the shared paginated-list base.
 */
package com.obreren.android.api.model.deardude;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.PaginatedContentList;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * A list of {@link DearDudeQA}, as a page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class DearDudeQAList extends PaginatedContentList<DearDudeQA> {

    /**
     * per_page arrives as an int while the other paging values stay strings; all are passed on in
     * the base constructor's order.
     */
    public DearDudeQAList(
            @JsonProperty("per_page") int per_page,
            @JsonProperty("next") String next,
            @JsonProperty("page") String page,
            @JsonProperty("previous") String previous,
            @JsonProperty("total") String total,
            @JsonProperty("pages") String pages,
            @JsonProperty("results") List<DearDudeQA> results
            ) {
        super(per_page, next, page, previous, total, pages, results);
    }
}
