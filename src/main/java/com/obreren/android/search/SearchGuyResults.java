/*
 * Holds one page of search results as plain fields filled through setters: the current page
 * number, the result records, the total result count and the page count. Until they are set, the
 * numbers stay 0 and the results stay null.
 */
package com.obreren.android.search;

import java.util.Collection;
import java.util.Set;

/**
 * One page of guy search results.
 */
public class SearchGuyResults {

	private int mCurrentPage;
	private Set<SearchableRecord> mResults;
	private int mTotalResults;
	private int mNumPages;

	public SearchGuyResults() {
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(int currentPage) {
		mCurrentPage = currentPage;
	}

	/**
	 * The results are stored as a Set, but callers only get them as a Collection.
	 */
	public Collection<SearchableRecord> getResults() {
		return mResults;
	}

	public void setResults(Set<SearchableRecord> results) {
		mResults = results;
	}

	public int getTotalResults() {
		return mTotalResults;
	}

	public void setTotalResults(int totalResults) {
		mTotalResults = totalResults;
	}

	public int getNumPages() {
		return mNumPages;
	}

	public void setNumPages(int numPages) {
		mNumPages = numPages;
	}
}
