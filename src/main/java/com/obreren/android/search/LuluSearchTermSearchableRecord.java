/*
 * Search record for a term from the Lulu API, whose base score ORs positionFromLuluApi into the
 * flag score and caches the result.
 */
package com.obreren.android.search;

public class LuluSearchTermSearchableRecord
extends BaseSearchableRecord
{
	private int positionFromLuluApi = 0;
	
	
	public int getPositionFromLuluApi() {
		return positionFromLuluApi;
	}
	public void setPositionFromLuluApi(int positionFromLuluApi) {
		this.positionFromLuluApi = positionFromLuluApi;
	}
	
	@Override
	public int getBaseScore() {
		int score = super.getBaseScore();
		score = score | this.getPositionFromLuluApi();
		super.setBaseScore(score);
		return score;
	}
}
