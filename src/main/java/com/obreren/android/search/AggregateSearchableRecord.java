/*
 * Merges SearchableRecord entries for one person into a single record, scored as the bitwise OR of
 * its members' base scores. addSearchableRecord matches a newcomer by id or Lulu id and either
 * replaces or skips the match. It also clears the cached score so that getBaseScore recomputes it.
 */
package com.obreren.android.search;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;

import java.util.ArrayList;

public class AggregateSearchableRecord 
extends BaseSearchableRecord {

	private ArrayList<SearchableRecord> searchableRecords 
		= new ArrayList<SearchableRecord>();
	private int baseScore;

	public void addSearchableRecord(SearchableRecord searchableRecord)
	{
		boolean added = false;
		baseScore = 0;
		
		for (int i = 0; i < getSearchableRecords().size(); i++)
		{
			SearchableRecord existingRecord = getSearchableRecords().get(i);			
			
			// When both ids are null, the newcomer replaces the existing entry instead of being
			// appended.
			if ((existingRecord.getId() == null) && (searchableRecord.getId() == null))
			{
				LogUtils.log(Log.INFO, "SEARCH FACEBOOK", "swapping with another item from lulu");
				
				getSearchableRecords().set(i, searchableRecord);
				added = true;
				break;
			}
			if ((existingRecord.getId() != null) && (existingRecord.getId().equals(searchableRecord.getId())))
			{
				added = true;
				break;
			}
			
			// On a matching Lulu id, the newcomer replaces the entry only if its Lulu id is
			// non-empty.
			if ((existingRecord.getLuluId() != null) && (existingRecord.getLuluId().equals(searchableRecord.getLuluId())))
			{
				if ((searchableRecord.getLuluId() != null) && (searchableRecord.getLuluId().length() > 0))
				{
					getSearchableRecords().set(i, searchableRecord);
				}
					
				added = true;
				break;
			}
		}
		
		if (!added)
		{
			getSearchableRecords().add(searchableRecord);
		}
	}	
	
	
	public ArrayList<SearchableRecord> getSearchableRecords() {
		return searchableRecords;
	}
	
	public void setSearchableRecords(ArrayList<SearchableRecord> searchableRecords) {
		this.searchableRecords = searchableRecords;
		this.baseScore = 0;
	}
	
	
	@Override
	public int getBaseScore() {
		// Zero means not computed, so if every member scores 0 the list is rescanned on each call.
		if (baseScore == 0)
		{
			int score = 0;
			for (SearchableRecord guy : getSearchableRecords())
			{
				score = score | guy.getBaseScore();
			}
			baseScore = score;
		}
		return baseScore;
	}
}
