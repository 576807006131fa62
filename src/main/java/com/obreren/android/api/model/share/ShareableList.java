/*
 * A page of Shareable items in the offset-based paging format, forwarding the fields to
 * PaginatedOffsetContentList.
 */
package com.obreren.android.api.model.share;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.PaginatedOffsetContentList;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class ShareableList extends PaginatedOffsetContentList<Shareable> {

	public ShareableList(@JsonProperty(PER_PAGE) final int per_page,
			@JsonProperty(NEXT) final String next,
			@JsonProperty(PREVIOUS) final String previous,
			@JsonProperty(PAGE) final String offset,
			@JsonProperty(RESULTS) final List<Shareable> results) {
		// The value called offset here is the "page" key and goes into the parent's page position.
		super(per_page, next, previous, offset, results);
	}

}
