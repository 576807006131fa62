/*
 * A page of DudeViews entries. The constructor only forwards the pagination fields (per_page,
 * next, page, previous, total, pages) and the results list to PaginatedContentList. Unknown JSON
 * fields are skipped when parsing.
 */
package com.obreren.android.api.model.dudes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.PaginatedContentList;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class DudeViewsList extends PaginatedContentList<DudeViews> {

	public DudeViewsList(@JsonProperty("per_page") int per_page,
			@JsonProperty("next") String next,
			@JsonProperty("page") String page,
			@JsonProperty("previous") String previous,
			@JsonProperty("total") String total,
			@JsonProperty("pages") String pages,
			@JsonProperty("results") List<DudeViews> results) {
		super(per_page, next, page, previous, total, pages, results);
	}

}
