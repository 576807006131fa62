/*
 * Builds the GET query string for listing or searching guys: a limit and page pair, an optional
 * search term, and the pairs taken from a card sorting's filter map. All fields are final except
 * page, which callers advance between requests through the synchronized getPage and incrementPage.
 * When the sorting map holds a college entry, that entry's value is replaced by this instance's
 * college, form-escaped. toString returns the same text as toQueryString, so logging an instance
 * shows the exact query.
 */
package com.obreren.android.api.rest.params;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.net.UrlEscapers;
import com.obreren.android.api.model.wikidate.CardFilterParams;
import com.obreren.android.api.model.wikidate.CardSorting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Params for guys list/search requests
 * 
 */
@ThreadSafe
public class GuysListParams implements GetParameters, Serializable {	

	/**
	 * Minimum length for the query string to make the search valid
	 */
	public static final int MIN_QUERY_LETTERS = 3;
	
	public static final int DEFAULT_LIMIT = 20;

	
	/**
	 * Used ONLY in case of search request
	 */
	@Nullable
	public final String query;

	/**
	 * Only reaches the query when the sorting map has a key whose param type matches the COLLEGE
	 * one; a null college then drops that pair entirely.
	 */
	@CheckForNull
	public final String college;

	@Nonnegative
	public final int limit;	

	
	/**
	 * Volatile, so toQueryString can read the latest page without taking the instance lock.
	 */
	@GuardedBy("this")
	private volatile int page;
	
	/**
	 * Source of the extra filter and sort pairs; null, or a null or empty map, adds nothing.
	 */
	@CheckForNull
	public final CardSorting cardSorting; 

	/**
	 * Create {@link #GuysListParams} for a search request
	 * 
	 * @param query the query to search for
	 */
	public GuysListParams(int page, @Nonnegative int limit, @Nullable String query) {
		// A non-null query shorter than MIN_QUERY_LETTERS, for example "ab", makes the shared
		// constructor throw IllegalArgumentException.
		this(page, query, limit, null, null);
	}
	
	public GuysListParams(int page, @Nonnegative int limit, @Nullable CardSorting cardSorting) {
		this(page, null, limit, cardSorting, null);
	}

	public GuysListParams(int page, @Nonnegative int limit, @Nullable CardSorting cardSorting,
							@Nullable String college) {
		this(page, null, limit, cardSorting, college);
	}

	/**
	 * Shared by all public constructors; note that query comes second here, before limit, unlike
	 * the public signatures.
	 */
	protected GuysListParams(int page, @Nullable String query,
							@Nonnegative int limit,
							@Nullable CardSorting cardSorting,
							@Nullable String college) {
		// A null query skips the check, so browsing requests need no search term.
		if (query != null) {
			Preconditions.checkArgument(query.length() >= MIN_QUERY_LETTERS);
		}

		this.page = page;
		this.query = query;
		this.limit = limit;
		this.cardSorting = cardSorting;
		this.college = college;
	}

	/**
	 * Get the page associated with these parameters
	 * @return {@link #page}
	 */
	public synchronized int getPage() {
		return page;
	}
	
	/**
	 * Increments the page associated with these parameters
	 * @return the new, incremented {@link #page}
	 */
	public synchronized int incrementPage() {
		// Pre-increment returns the new value: page 1 becomes and returns 2.
		return ++page;
	}
	
	
	@Override
	public String toString() {
		return toQueryString();
	}

	@Override
	public @Nonnull String toQueryString() {
		StringBuilder str = new StringBuilder();
		// skipNulls drops absent parts such as a null q, so no empty "&&" segments appear.
		Joiner queryJoiner = Joiner.on("&").skipNulls();
		
		final String task = "limit=".concat(String.valueOf(limit));
		final String tasks2 = "page=".concat(String.valueOf(page));
		final String q = query != null ? "q=".concat(query) : null;
		
		
		String sortingMap = null;
		if(cardSorting != null ) {
			Map<CardFilterParams, String> params = cardSorting.getParams();
			// Leaving sortingMap null here makes the final join skip it.
			if(params != null && params.size() > 0) {
				StringBuilder map = new StringBuilder();
				Joiner mapJoiner = Joiner.on("&").skipNulls();

				
				Iterator<Map.Entry<CardFilterParams, String>> it = params.entrySet().iterator();
				   
				List<String> paramList = new ArrayList<String>();
				
				// the college filter takes its value from this instance, not from the sorting
				while (it.hasNext()) {
				      Map.Entry<CardFilterParams, String> pairs = it.next();
				      // Keys are matched by their param type string, not by identity, so any key
				      // sharing COLLEGE's type is treated as the college filter.
				      if(pairs.getKey().getParamType().equals(CardFilterParams.COLLEGE.getParamType())) {
				    	  if (college != null) {
				    	  paramList.add(CardFilterParams.COLLEGE.getParamType() + "="
				    			  + UrlEscapers.urlFormParameterEscaper().escape(college));
				    	  }
				      } else {
				      // Every other entry is written as its key's param type and the map's value
				      // as given.
				      paramList.add(pairs.getKey().getParamType() + "=" + pairs.getValue());
				      }
				      
				    }	
				// Pairs follow the map's iteration order.
				mapJoiner.appendTo(map, paramList);
				sortingMap = map.toString();
				
			}
		}
		

		// Order is always limit, page, q, then sorting pairs; for example limit 20, page 2, no
		// query and one non-college entry give "limit=20&page=2&type=value".
		queryJoiner.appendTo(str, task, tasks2, q, sortingMap);
		return str.toString();
	}

}
