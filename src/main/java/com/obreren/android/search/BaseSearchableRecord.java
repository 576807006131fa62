/*
 * Holds the name text, identifiers and flags of one search result and turns them into a bit-flag
 * score for a query. setSearchText derives a lower-case copy and an accent-stripped copy, and
 * getScoreForSearchText matches the query against them. getBaseScore caches the bits from
 * fbFriend, favorite and onLulu, and the setters of those three flags clear that cache. equals and
 * hashCode key on the mobile hash when either side has one, and otherwise on facebookId and id.
 */
package com.obreren.android.search;

import java.text.Normalizer;

/**
 * Base implementation of a SearchableRecord.  Methods have been filled in
 * according to expected NULL and default behaviors,
 * and may need to be overriden for Facebook, Local, and Lulu search records.
 * 
 * Also implements equals and hashCode, to make List.contains() work as expected.
 */

public class BaseSearchableRecord 
implements SearchableRecord
{
	/**
	 * Cached result of getBaseScore, where 0 means not yet computed; a record with none of the
	 * three flags is recomputed on every call.
	 */
	private int baseScore = 0;

	@Override
	public int getBaseScore() {
		if (baseScore == 0)
		{
			int score = 0;
			
			if (isFbFriend())
			{
				score = score | SearchScoreFlags.FACEBOOK_FRIEND;
			}
			
			if (isFavorite())
			{
				score = score | SearchScoreFlags.FAVORITE;
			}
			
			if (isOnLulu())
			{
				score = score | SearchScoreFlags.ON_LULU;
			}
			baseScore = score;
		}
		return baseScore;
	}
	
	

	/**
	 * Writes the cache directly, so a non-zero value set here is returned by getBaseScore without
	 * rechecking the flags.
	 */
	@Override
	public void setBaseScore(int baseScore) {
		this.baseScore = baseScore;
	}



	@Override
	public int getScoreForSearchText(String searchText)
	{
		// Each test below adds its own flag independently. For example, query "jo" against search
		// text "Jo" sets no accented flag, but it sets EXACT_MATCH_NO_ACCENTS and
		// STARTS_WITH_NO_ACCENTS because the accent-free copy is "jo". setSearchText must have run
		// first; otherwise getSearchText is null and the call throws.
		int score = getBaseScore();
		
		if (getSearchText().equals(searchText))
		{
			score = score | SearchScoreFlags.EXACT_MATCH_ACCENTS;
		}
		if (getTextWithoutAccents().equals(searchText))
		{
			score = score | SearchScoreFlags.EXACT_MATCH_NO_ACCENTS;
		}
		if (getSearchText().startsWith(searchText))
		{
			score = score | SearchScoreFlags.STARTS_WITH_ACCENTS;
		}
		if (getTextWithoutAccents().startsWith(searchText))
		{
			score = score | SearchScoreFlags.STARTS_WITH_NO_ACCENTS;
		}		
		// This flag depends only on the record and not on the query, and the field defaults to
		// true.
		if (this.isFirstNameThenLastName())
		{
			score = score | SearchScoreFlags.FIRST_NAME_THEN_LAST_NAME;
		}
		return score;
	}	

	
	
	@Override
	public String getDisplayText() {
		return displayText;
	}
	
	@Override
	public String getSearchText() {
		return searchText;
	}
	
	@Override
	public void setSearchText(String searchText) {
		this.searchText = searchText;
		
		// A null argument throws here. The accent-free copy comes from the lower-case text: NFD
		// splits "josé" into "jose" plus a combining accent, and removing every non-ASCII
		// character leaves "jose".
		this.textLowerCase = searchText.toLowerCase();
		String textWithoutAccents = Normalizer.normalize(textLowerCase, Normalizer.Form.NFD);
		textWithoutAccents = textWithoutAccents.replaceAll("[^\\p{ASCII}]", "");
		this.textWithoutAccents = textWithoutAccents;
	}

	@Override
	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}
	
	@Override
	public String getTextLowerCase() {
		return textLowerCase;
	}

	/**
	 * Sets only the lower-case copy; the accent-free copy keeps the value derived by the last
	 * setSearchText.
	 */
	@Override
	public void setTextLowerCase(String textLowerCase) {
		this.textLowerCase = textLowerCase;
	}

	@Override
	public String toString(){
		return "searchText="+this.getSearchText()
				+" displayText="+this.getDisplayText()
				+" id="+this.getId()
				+" fbid="+this.getFacebookId()
				+" luluid="+this.getLuluId()
				+" score="+this.getBaseScore();
	}
	
	@Override
	public String getTextWithoutAccents() {
		return textWithoutAccents;
	}
	
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	public String getFacebookId() {
		return facebookId;
	}
	
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	
	@Override
	public String getMobileHash() {
		return mobileHash;
	}

	@Override
	public void setMobileHash(String mobileHash) {
		this.mobileHash = mobileHash;
	}

	@Override
	public String getLuluId() {
		return luluId;
	}
	
	@Override
	public void setLuluId(String luluId) {
		this.luluId = luluId;
	}
	
	public boolean isFbFriend() {
		return fbFriend;
	}
	
	public void setFbFriend(boolean fbFriend) {
		this.fbFriend = fbFriend;
		this.baseScore = 0;
	}
	
	@Override
	public boolean isFavorite() {
		return favorite;
	}

	@Override
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
		this.baseScore = 0;
	}
	
	@Override
	public boolean isOnLulu() {
		return onLulu;
	}

	@Override
	public void setOnLulu(boolean onLulu) {
		this.onLulu = onLulu;
		this.baseScore = 0;
	}	
	
	@Override
	public boolean isActive() {
		return isActive;
	}

	@Override
	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	@Override
	public boolean needsGuyProfile(){
		return needsGuyProfile;
	}

	@Override
	public void setNeedsGuyProfile(boolean needsGuyProfile){
		this.needsGuyProfile = needsGuyProfile;
	}
	
	@Override
	public boolean isFirstNameThenLastName() {
		return firstNameThenLastName;
	}

	@Override
	public void setFirstNameThenLastName(boolean firstNameThenLastName) {
		this.firstNameThenLastName = firstNameThenLastName;
	}
	
	
	/**
	 * These null and -1 values are defaults that subclasses with profile data override.
	 */
	@Override
	public String getPhotoUri()
	{
		return null;
	}
	
	@Override
	public String getAge()
	{
		return null;
	}
	
	@Override
	public String getCurrentLocation()
	{
		return null;
	}
	
	@Override
	public double getLatitude(){
		return -1;
	}
	
	@Override
	public double getLongitude(){
		return -1;
	}
	
	@Override
	public int getNumFavorited()
	{
		return -1;
	}
	
	@Override
	public int getNumSearched()
	{
		return -1;
	}

	/**
	 * Any two BaseSearchableRecord subclasses can compare equal, so a contact record and a guy
	 * record with no mobile hash match when their id and facebookId match.
	 */
	@Override
	public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseSearchableRecord)) return false;

        BaseSearchableRecord that = (BaseSearchableRecord) o;

        // The mobile hash decides equality when either side has one. Otherwise facebookId and id
        // must both match, with null equal to null.
        if ((mobileHash != null) || (that.mobileHash != null))
        {
            return mobileHash != null && mobileHash.equals(that.mobileHash);
        }
        else
        {
        	return
        		(facebookId != null
	                ? facebookId.equals(that.facebookId)
	                : that.facebookId == null) &&
	                    (id != null
	    	                ? id.equals(that.id) : that.id == null
	            	);
        }
	}

	/**
	 * Mirrors equals: records sharing a mobile hash get the same hash. Without a mobile hash, the
	 * result combines id and facebookId, the two fields equals compares in that case.
	 */
	@Override
	public int hashCode() {
		if (mobileHash != null)
	    {
			return mobileHash.hashCode();
	    }
	    
	    int result = id != null ? id.hashCode() : 0;
	    result = 31 * result + (facebookId != null ? facebookId.hashCode() : 0);
	    return result;
	}


	private String searchText;
	private String displayText;
	private String textLowerCase;
	private String textWithoutAccents;

	private String id;
	private String facebookId;
	private String mobileHash;
	private String luluId;

	private boolean fbFriend;
	private boolean favorite;
	private boolean onLulu;
	private boolean isActive;
    private boolean needsGuyProfile;
    
    private boolean firstNameThenLastName = true;

}
