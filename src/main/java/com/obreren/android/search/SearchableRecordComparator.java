/*
 * Orders search records for one fixed search text: nulls first, records sharing a non-null LuluId
 * as equal, higher scores first, and equal scores by lower-case text.
 */
package com.obreren.android.search;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;

import java.util.Comparator;

public class SearchableRecordComparator implements Comparator<SearchableRecord> {

	private String searchText = null;
	
	public SearchableRecordComparator(String searchText)
	{
		this.searchText = searchText;
	}
	@Override
	public int compare(SearchableRecord objA, SearchableRecord objB) {

		if ((objA == null) && (objB == null))
			return 0;
		else if (objA == null)
			return -1;
		else if (objB == null)
			return 1;
		
		if ((objA.getLuluId()!=null) && (objB.getLuluId()!=null) && (objA.getLuluId().equals(objB.getLuluId())))
		{
			LogUtils.log(Log.INFO,"SEARCH","Same exact user found");
			return 0;
		}
		
		
		int scoreA = objA.getScoreForSearchText(searchText);
		int scoreB = objB.getScoreForSearchText(searchText);
		
		// Example: if A scores 100 and B scores 300, this gives 200, so A sorts after B.
		int returnValue = scoreB - scoreA;
		
		if (scoreA == scoreB)
		{
			returnValue = objA.getTextLowerCase().compareTo(objB.getTextLowerCase());
		}
		
		return returnValue;
	}

	
}
