/*
 * Holds one page of a paged server response: the page size, the next, previous and current page
 * markers as strings, and a list of elements of some LuluModel subtype. Jackson builds it through
 * the annotated constructor and writes it back through the annotated getters, while the @Key
 * fields carry the same names for the Google HTTP client parser. Subclasses fix the element type
 * and forward the five values unchanged.
 */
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
 * Model class describing a list of paginated content.
 * 
 */
@Deprecated
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public abstract class PaginatedOffsetContentList<E extends LuluModel> extends LuluModel {

	protected static final String PER_PAGE = "per_page";
	protected static final String NEXT = "next";
	protected static final String RESULTS = "results";
	protected static final String PREVIOUS = "previous";
	protected static final String PAGE = "page";

	@Key(PER_PAGE)
	private final int per_page;
	@Key(NEXT)
	private final String next;
	@Key(PREVIOUS)
	private final String previous;
	@Key(PAGE)
	private final String page;
	@Key(RESULTS)
	private final ImmutableList<E> results;

	@JsonCreator
	public PaginatedOffsetContentList(@JsonProperty(PER_PAGE) final int per_page,
			@JsonProperty(NEXT) final String next,
			@JsonProperty(PREVIOUS) final String previous,
			@JsonProperty(PAGE) final String page,
			@JsonProperty(RESULTS) final List<E> results) {
		this.per_page = per_page;
		this.next = next;
		this.previous = previous;
		this.page = page;
		// A null or missing results array falls back to the inherited EMPTY_LIST, so getList never
		// returns null; a non-null list is copied, so later changes to the caller's list do not
		// show here, and Guava's copyOf throws if any element is null.
		this.results = results != null ? ImmutableList.copyOf(results) : EMPTY_LIST;
	}

	@JsonProperty(PER_PAGE)
	public int getPerPage() {
		return per_page;
	}

	@JsonProperty(NEXT)
	public String getNext() {
		return this.next;
	}

	@JsonProperty(PREVIOUS)
	public String getPrevious() {
		return this.previous;
	}

	@JsonProperty(PAGE)
	public String getPage() {
		return this.page;
	}
	
	@JsonProperty(RESULTS)
	@Nonnull
	public List<E> getList() {
		return results;
	}

}
