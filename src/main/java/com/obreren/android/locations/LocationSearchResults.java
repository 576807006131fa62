/*
 * Holds one page of location search results together with the paging figures for the query; the
 * results set is ordered by LocationNameComparator.
 */
package com.obreren.android.locations;

import java.util.Collection;
import java.util.TreeSet;

public class LocationSearchResults {
	

	int totalResults;
	int currentPage;
	int pages;
	int perPage;
	String searchText;
	TreeSet<Location> results;
	
	/**
	 * Wraps a local collection as one complete page. Entries the comparator treats as equal
	 * collapse, so the counts come from the set, not the input: three locations of which two
	 * compare equal give totalResults and perPage of 2.
	 */
	public LocationSearchResults(Collection<Location> locations, String searchText) {
		super();	
		this.searchText = searchText;
		results = new TreeSet<Location>(new LocationNameComparator());
		results.addAll(locations);
		this.totalResults=results.size();
		this.currentPage=1;
		this.pages=1;
		this.perPage = results.size();
	}
	
	/**
	 * Leaves the counts at 0 and results null until the setters fill them.
	 */
	public LocationSearchResults() {
		super();
	}
	
	public int getTotalResults() {
		return totalResults;
	}
	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public int getPages() {
		return pages;
	}
	public void setPages(int pages) {
		this.pages = pages;
	}
	public int getPerPage() {
		return perPage;
	}
	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}
	public String getSearchText() {
		return searchText;
	}
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
	public TreeSet<Location> getResults() {
		return results;
	}
	public void setResults(TreeSet<Location> results) {
		this.results = results;
	}
	
	@Override
	public String toString() {
		// A null searchText or results set prints as "null".
		String rv = "";
		
		rv += "searchText = "+(searchText==null?"null":searchText);
		rv += "\nresults = "+(results==null?"null":results.toString());
		rv += "\ntotalResults = "+totalResults;
		rv += "\ncurrentPage = "+currentPage;
		rv += "\npages = "+pages;
		rv += "\nperPages = "+perPage;
		return rv;
	}
}
