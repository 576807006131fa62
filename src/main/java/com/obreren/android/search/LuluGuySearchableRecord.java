/*
 * Builds a search record from a Lulu guy profile and reads the photo, age, location and counts
 * from that profile. Its base score adds the bits of positionFromLuluApi to the base class flag
 * score.
 */
package com.obreren.android.search;

import com.obreren.android.api.model.user.GuyProfile;

public class LuluGuySearchableRecord 
extends BaseSearchableRecord
{	
	
	public GuyProfile getGuyProfile() {
		return guyProfile;
	}
	public void setGuyProfile(GuyProfile guyProfile) {
		this.guyProfile = guyProfile;
	}
	public int getPositionFromLuluApi() {
		return positionFromLuluApi;
	}
	public void setPositionFromLuluApi(int positionFromLuluApi) {
		this.positionFromLuluApi = positionFromLuluApi;
	}
	
	private GuyProfile guyProfile;
	private String cachedLocation = null;
	private boolean shouldAttemptReverseGeocoding = true;


	
	private int positionFromLuluApi = 0;
	

	public static LuluGuySearchableRecord createFromGuyProfile(
			GuyProfile luluGuy) {
		
		LuluGuySearchableRecord guy = new LuluGuySearchableRecord();
		// Ids take the same "LL" form as in createFromLocalContact, so both kinds of record for
		// one Lulu id share getId, which AggregateSearchableRecord uses to merge them.
		guy.setId("LL" + luluGuy.getId());
		guy.setLuluId(luluGuy.getId());
		guy.setOnLulu(true);
		guy.setIsActive(luluGuy.isActive());
		guy.setDisplayText(luluGuy.getFullName());
		guy.setSearchText(luluGuy.getFullName());
		guy.setFavorite(luluGuy.isFavorite());
		guy.setGuyProfile(luluGuy);
		guy.setMobileHash(luluGuy.getMobileHash());
		guy.setNeedsGuyProfile(false);

		return guy;		
	}
	
	
	@Override
	public int getBaseScore() {
		// Storing the OR back makes the cache non-zero, so later calls reuse it without rechecking
		// the base flags. Bits from an earlier position stay set until a flag setter clears the
		// cache. For example, flag score 0 with position 4 stores 4.
		int score = super.getBaseScore();
		score = score | this.getPositionFromLuluApi();
		super.setBaseScore(score);
		return score;
	}
	
	
	@Override
	public String getPhotoUri()
	{
		return (guyProfile != null) ? guyProfile.getImageThumbnailUrl() : null;
	}
	
	@Override
	public String getAge()
	{
		return (guyProfile != null) ? guyProfile.getAge() : null;
	}
	
	public String getCachedLocation()
	{
		return cachedLocation;
	}
	
	@Override
	public String getCurrentLocation()
	{
		// Returns null when there is no profile or the profile has no location name.
		if (this.guyProfile != null && this.guyProfile.getLocationName() != null)
		{
			return this.guyProfile.getLocationName();
		}
		else
		{
			return null;
		}		
	}
	

	@Override
	public double getLatitude() {
		// Without a profile location, this falls back to the base value of -1.
		if (guyProfile != null && guyProfile.getLocation() != null)
		{
			return guyProfile.getLocation().getLatitudeDouble();

		}
		else
		{
			return super.getLatitude();
		}
	}
	
	@Override
	public double getLongitude() {
		if (guyProfile != null && guyProfile.getLocation() != null)
		{
			return guyProfile.getLocation().getLongitudeDouble();
		}
		else
		{
			return super.getLongitude();
		}
	}
	
	@Override
	public int getNumFavorited()
	{
		// Requires guyProfile to be set, since unlike the getters above this one has no null
		// check.
		return guyProfile.getFavorites();
	}
	
	@Override
	public int getNumSearched()
	{
		return guyProfile.getNumOfSearches();
	}
}
