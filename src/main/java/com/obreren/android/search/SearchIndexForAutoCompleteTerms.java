package com.obreren.android.search;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;

import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Term index keyed by lower-case text. numberOfSearchTermsFromLulu is -1 after a failed API call,
 * otherwise the count that call returned.
 */
public class SearchIndexForAutoCompleteTerms {
	
	NavigableMap<String,AggregateSearchableRecord> searchTerms = new TreeMap<String,AggregateSearchableRecord>();
	String searchText = null;
	int numberOfSearchTermsFromLulu = 0;
	

	
	public void clear(){
		searchTerms.clear();
	}
	
	public void addSearchableRecord(SearchableRecord searchableRecord)
	{
		
		// Records sharing a lower-case key are merged into one aggregate rather than stored twice.
		AggregateSearchableRecord term  = searchTerms.get(searchableRecord.getTextLowerCase());
		
		if (term==null){
			term = new AggregateSearchableRecord();
			term.setSearchText(searchableRecord.getTextWithoutAccents());
			term.setDisplayText(searchableRecord.getDisplayText());
			term.addSearchableRecord(searchableRecord);
			searchTerms.put(term.getTextLowerCase(), term);
		}else{
			term.addSearchableRecord(searchableRecord);
		}
	}
	
	//builds the upper bound of the key range: the search text
	//with a 'z' appended, e.g. "jimmy" => "jimmyz"
	private String incrementString(String currentStringToWorkFrom)
	{
		String incrementString = null;
		
		incrementString = currentStringToWorkFrom+"z";
		

		return incrementString;
	}
	
	/**
	 * Returns a new index with the terms whose keys lie between the
	 * first key not lower than the search text and the first key
	 * higher than the search text followed by 'z'.
	 * 
	 * @param searchText the lower case search text
	 * @return the filtered index
	 */
	public SearchIndexForAutoCompleteTerms filterIndex(String searchText)
	{
		LogUtils.log(Log.INFO,"SEARCH FACEBOOK",this.toString());
		long start = System.currentTimeMillis();
		NavigableMap<String,AggregateSearchableRecord> filteredSearchableRecords; 
		// Worked example for "jim" with keys "jim", "jimmy", "jimz", "jimza", "jo": firstMatch is
		// "jim" and veryTop is "jimza". The result is "jim", "jimmy", "jimz". Keys continuing past
		// "jimz" are left out.
		String firstMatch = searchTerms.ceilingKey(searchText);
		String veryTop = searchTerms.higherKey(incrementString(searchText));
		
		if (firstMatch==null)
		{
			filteredSearchableRecords = new TreeMap<String,AggregateSearchableRecord> ();
		}else{
			if (veryTop==null)
			{
				// tailMap and subMap return views backed by searchTerms. Terms added later to this
				// index within the range also show up in the filtered index.
				filteredSearchableRecords = searchTerms.tailMap(firstMatch,true);
			}else{
				filteredSearchableRecords = searchTerms.subMap(firstMatch, true, veryTop,false);
			}
		}

		SearchIndexForAutoCompleteTerms filteredSearchIndexForAutoCompleteTerms = 
				new SearchIndexForAutoCompleteTerms();
		filteredSearchIndexForAutoCompleteTerms.searchTerms = filteredSearchableRecords;
		filteredSearchIndexForAutoCompleteTerms.searchText = searchText;
		long end = System.currentTimeMillis();

		LogUtils.log(Log.INFO,"SEARCH FACEBOOK","took: "+(end-start));

		return filteredSearchIndexForAutoCompleteTerms;
	}

	public TreeSet<SearchableRecord> getSortedSet()
	{
		TreeSet<SearchableRecord> sortedSet = new TreeSet<SearchableRecord>(new SearchableRecordComparator(searchText));
		
		// Records the comparator treats as equal are dropped: same luluId, or same score and
		// lower-case text.
		sortedSet.addAll(searchTerms.values());
		
		return sortedSet;
	}
}
