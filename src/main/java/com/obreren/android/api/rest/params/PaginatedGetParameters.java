/*
 * Holds a limit and page pair for simple paginated GET requests and renders them as
 * "limit=N&page=M". Both values must be positive, at construction and in setPage. incrementPage
 * advances the page by one under the instance lock, and subclasses override toQueryString to
 * append their own pairs after these two.
 */
package com.obreren.android.api.rest.params;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Use this class for simple paginated get parameters
 * 
 */
@ThreadSafe
public class PaginatedGetParameters implements GetParameters {
	public final int limit;
	// Pagination starts from 1
	public volatile int page;

	
	/**
	 * Create the parameters
	 */
	public PaginatedGetParameters(int limit, @Nonnegative int page) {
		// Zero or a negative value for either argument throws IllegalArgumentException, even
		// though the annotation alone would allow a zero page.
		Preconditions.checkArgument(limit > 0 && page > 0);
		this.limit = limit;
		this.page = page;
	}

	
	public synchronized void setPage(@Nonnegative int page) {
		Preconditions.checkArgument(page > 0);
		this.page = page;
	}
	
	/**
	 * Returns the new page, for example 3 becomes 4.
	 */
	public synchronized int incrementPage() {
		return ++page;
	}
	
	@Override
	public String toString() {
		return toQueryString();
	}

	@Override
	public String toQueryString() {
		StringBuilder str = new StringBuilder();
		Joiner queryJoiner = Joiner.on("&").skipNulls();
		
		final String limit = "limit=".concat(String.valueOf(this.limit));
		final String page = "page=".concat(String.valueOf(this.page));
		
		// Limit 20 and page 1 give "limit=20&page=1".
		queryJoiner.appendTo(str, limit, page);
		return str.toString();
	}
}
