/*
 * Binds a paginated JSON response whose results are Flatpage items. Every paging value and the
 * list go straight to PaginatedContentList. per_page arrives as an int, while next, page,
 * previous, total and pages arrive as strings. Fields not named here are ignored when parsing.
 */
package com.obreren.android.api.model.flatpages;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.PaginatedContentList;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * A paginated list of Flatpage items.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@Immutable
public class FlatpageList extends PaginatedContentList<Flatpage> {

	public FlatpageList(@JsonProperty("per_page") final int per_page,
					@JsonProperty("next") final String next,
					@JsonProperty("page") final String page,
					@JsonProperty("previous") final String previous,
					@JsonProperty("total") final String total,
					@JsonProperty("pages") final String pages,
					@JsonProperty("results") final List<Flatpage> results) {
		super(per_page, next, page, previous, total, pages, results);
	}

}
