/*
 * Adds an optional category pair after the inherited limit and page pairs. A null category is left
 * out of the query. Positivity checks on limit and page come from the parent constructor.
 */
package com.obreren.android.api.rest.params;

import com.google.common.base.Joiner;

import javax.annotation.Nonnegative;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Use this class for paginated stories requests, optionally filtered by category
 * 
 */
@ThreadSafe
public class StoriesPaginatedGetParameters extends PaginatedGetParameters {

	public final String category;

	/**
	 * Create the parameters
	 */
	public StoriesPaginatedGetParameters(int limit, @Nonnegative int page, @Nullable String category) {
		super(limit, page);
		this.category = category;
	}


	@Override
	public String toQueryString() {
		StringBuilder str = new StringBuilder();
		Joiner queryJoiner = Joiner.on("&").skipNulls();
		
		final String limit = "limit=".concat(String.valueOf(this.limit));
		final String page = "page=".concat(String.valueOf(this.page));
		// The category text is inserted as given.
		final String cat = category != null ? "category=".concat(category) : null;
		// Limit 10, page 2 and category "news" give "limit=10&page=2&category=news".
		queryJoiner.appendTo(str, limit, page, cat);
		return str.toString();
	}
	
}
