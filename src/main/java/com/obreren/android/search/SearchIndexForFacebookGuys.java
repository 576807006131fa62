/*
 * Keeps Facebook friend records in a set sorted by SimpleSearchableRecordComparator and answers
 * prefix searches against it. Each friend is added twice: once under the record's own text and
 * once under last name then first name, so typing either name first can find them. getFilteredSet
 * returns a view of the set from the first entry at or after the typed text up to the first entry
 * after that text with z appended.
 */
package com.obreren.android.search;

import android.util.Log;

import java.util.NavigableSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchIndexForFacebookGuys {
    
    /**
     * Both the ordering and the duplicate check come from SimpleSearchableRecordComparator.
     */
    TreeSet<SearchableRecord> searchableGuys = 
            new TreeSet<SearchableRecord>(new SimpleSearchableRecordComparator());
    
    String searchText = null;
    
    public void clear() {
        searchableGuys.clear();
    }
    
    /**
     * Adds the record and a copy of it searchable by "last name first name".
     */
    public void addFacebookSearchableRecord(
            FacebookSearchableRecord searchableRecord) { 
        // The original is added before the try, so it stays indexed even if building the reversed
        // copy fails.
        searchableGuys.add(searchableRecord);
        FacebookSearchableRecord reverseRecord = new FacebookSearchableRecord();
        JSONObject fbObject = searchableRecord.getFacebookObject();
        try {
            // getString throws when either name key is missing; in that case only the original
            // record is indexed.
            String reverseName = fbObject.getString("last_name") + " " + fbObject.getString("first_name");
            reverseRecord.setSearchText(reverseName);
            reverseRecord.setDisplayText(searchableRecord.getDisplayText());
            reverseRecord.setLuluId(searchableRecord.getLuluId());
            reverseRecord.setFacebookId(searchableRecord.getFacebookId());
            reverseRecord.setId(searchableRecord.getId());
            reverseRecord.setFbFriend(true);
            reverseRecord.setFacebookObject(fbObject);
            
            reverseRecord.setOnLulu(searchableRecord.isOnLulu());
            reverseRecord.setIsActive(searchableRecord.isActive());
            reverseRecord.setNeedsGuyProfile(searchableRecord.needsGuyProfile());
            // Flags the copy as the surname-first entry.
            reverseRecord.setFirstNameThenLastName(false);
            searchableGuys.add(reverseRecord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        

    }
    
    private String incrementString(String text) {
        // Produces the upper probe for a prefix; e.g. text jo gives joz.
        return text + "z";
    }
    
    public NavigableSet<SearchableRecord> getFilteredSet(String text) {
        long start = System.currentTimeMillis();
        SearchableRecord textRecord = new BaseSearchableRecord();
        textRecord.setDisplayText(text);
        textRecord.setSearchText(text);
        // The first record sorting at or after the typed text, or null if none does.
        SearchableRecord startEntry = searchableGuys.ceiling(textRecord);
        SearchableRecord incrementRecord = new BaseSearchableRecord();
        String increment = incrementString(text);
        incrementRecord.setDisplayText(increment);
        incrementRecord.setSearchText(increment);
        SearchableRecord higherEntry = searchableGuys.higher(incrementRecord);
        NavigableSet<SearchableRecord> set = null;
        // An empty set with the same comparator is returned when nothing sorts at or after the
        // text.
        if (higherEntry == null && startEntry == null) {
            set = new TreeSet<SearchableRecord>(new SimpleSearchableRecordComparator());
        } else {
            // With no entry beyond the upper probe, everything from the start entry to the end is
            // returned. Both results are views backed by searchableGuys, so a later clear or add
            // changes them.
            set = (higherEntry == null)
                    ? searchableGuys.tailSet(startEntry, true)
                    : searchableGuys.subSet(startEntry, true, higherEntry, false);
            long end = System.currentTimeMillis(); 
            Log.i("SEARCH", "took: " + (end - start));
        }
        return set;
    }
    
}
