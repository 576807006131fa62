/*
 * A paginated page of Poll items. The constructor forwards per_page, next, page, previous, total,
 * pages and results unchanged to PaginatedContentList. Only per_page is a number; the other paging
 * values arrive as strings. Unknown JSON fields are ignored.
 */
package com.obreren.android.api.model.dudes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.PaginatedContentList;
import com.obreren.android.api.model.deardude.Poll;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown=true)
@Immutable
public class PollPage  extends PaginatedContentList<Poll>  {

	public PollPage(@JsonProperty("per_page") final int per_page,
			@JsonProperty("next") final String next,
			@JsonProperty("page") final String page,
			@JsonProperty("previous") final String previous,
			@JsonProperty("total") final String total,
			@JsonProperty("pages") final String pages,
			@JsonProperty("results") final List<Poll> results) {
		super(per_page, next, page, previous, total, pages, results);
	}
}
