/*
 * Contract for any item that search results hold: guy, contact or term. The comparator ranks
 * records by getScoreForSearchText, breaks ties with getTextLowerCase and treats equal non-null
 * getLuluId values as one record. The autocomplete index groups records under getTextLowerCase,
 * building each group from getTextWithoutAccents and getDisplayText. The remaining members expose
 * profile and contact data.
 */
package com.obreren.android.search;

public interface SearchableRecord {
	
	public int getBaseScore();
	public void setBaseScore(int score);
	
	public int getScoreForSearchText(String searchText);
	
	public boolean isOnLulu();
	public void setOnLulu(boolean onLulu);
	
	public abstract boolean isFirstNameThenLastName();
	public abstract void setFirstNameThenLastName(boolean firstnamethenlastname);

	public String toString();
	
	public String getTextLowerCase();
	public void setTextLowerCase(String newTextLowerCase);
	
	public String getTextWithoutAccents();
	
	
	public String getDisplayText();
	public void setDisplayText(String displayText);
	
	public String getSearchText();
	public void setSearchText(String searchText);

	public boolean isFavorite();
	public void setFavorite(boolean favorite);

	public boolean isActive();	
	public void setIsActive(boolean isActive);

	public boolean needsGuyProfile();
	public String getPhotoUri();
	public void setNeedsGuyProfile(boolean needsGuyProfile);
	public int getNumFavorited();
	public int getNumSearched();
	
	public String getLuluId();
	public void setLuluId(String id);
	
	public String getId();
	public void setId(String id);
	
	public String getFacebookId();
	
	public String getMobileHash();
	public void setMobileHash(String mobileHash);
	
	public double getLatitude();
	public double getLongitude();
	
	public String getCurrentLocation();
	public String getAge();
	
}
