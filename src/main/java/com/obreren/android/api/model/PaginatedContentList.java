package com.obreren.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Object that holds information about current page of a {@link List} of
 * objects for pagination.
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public abstract class PaginatedContentList<E extends LuluModel> extends
		LuluModel {

	protected static final String PER_PAGE = "per_page";
	protected static final String NEXT = "next";
	protected static final String PREVIOUS = "previous";
	protected static final String PAGE = "page";
	protected static final String TOTAL = "total";
	protected static final String PAGES = "pages";
	protected static final String RESULTS = "results";

	@Key(PER_PAGE)
	private final int per_page;
	@Key(NEXT)
	private final String next;
	@Key(PAGE)
	private final String page;
	@Key(PREVIOUS)
	private final String previous;
	@Key(TOTAL)
	private final String total;
	@Key(PAGES)
	private final String pages;
	@Key(RESULTS)
	private final ImmutableList<E> results;

	/**
	 * Object constructor
	 * 
	 * @param per_page
	 * @param next
	 * @param page
	 * @param previous
	 * @param total
	 * @param pages
	 * @param results
	 */
	@JsonCreator
	public PaginatedContentList(@JsonProperty(PER_PAGE) int per_page,
			@JsonProperty(NEXT) String next,
			@JsonProperty(PAGE) String page,
			@JsonProperty(PREVIOUS) String previous,
			@JsonProperty(TOTAL) String total,
			@JsonProperty(PAGES) String pages,
			@JsonProperty(RESULTS) List<E> results) {
		// Counts other than per_page are kept as strings, so callers must parse them before doing
		// arithmetic.
		this.per_page = per_page;
		this.next = next;
		// A missing page becomes "1" and a missing total becomes "0". Here next, previous and
		// pages stay null when absent.
		this.page = (page == null) ? "1" : page;
		this.previous = previous;
		this.total = (total == null) ? "0" : total;
		this.pages = pages;
		// The list is copied so later changes to the caller's list do not show through. A null
		// list falls back to EMPTY_LIST, which keeps getList non-null as annotated.
		// ImmutableList.copyOf throws NullPointerException if any element is null.
		this.results = results != null ? ImmutableList.copyOf(results) : EMPTY_LIST;
	}

	/**
	 * Returns the number of objects contained in each page.
	 * 
	 * @return The number of objects contained in each page.
	 */
	@JsonProperty(PER_PAGE)
	public int getPerPage() {
		return per_page;
	}

	/**
	 * Returns the link to the next page
	 * 
	 * @return The link to the next page
	 */
	@JsonProperty(NEXT)
	public String getNext() {
		return next;
	}

	/**
	 * Returns the current page number
	 * 
	 * @return The current page number
	 */
	@JsonProperty(PAGE)
	public String getPage() {
		return page;
	}

	/**
	 * Returns the link to the previous page
	 * 
	 * @return The link to the previous page
	 */
	@JsonProperty(PREVIOUS)
	public String getPrevious() {
		return previous;
	}

	/**
	 * Returns the total number of elements in all pages
	 * 
	 * @return The total number of elements in all pages
	 */
	@JsonProperty(TOTAL)
	public String getTotal() {
		return total;
	}

	/**
	 * Returns the total number of pages
	 * 
	 * @return The total number of pages
	 */
	@JsonProperty(PAGES)
	public String getPages() {
		return pages;
	}

	/**
	 * Returns the current page objects list.
	 * 
	 * @return The current page objects list.
	 */
	@JsonProperty(RESULTS)
	@Nonnull
	public List<E> getList() {
		return results;
	}

}
