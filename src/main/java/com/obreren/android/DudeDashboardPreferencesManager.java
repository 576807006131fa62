/*
 * Keeps a dude's last score, whether it improved, a checkouts count and a truthbomb flag, one key
 * each, in a private preferences file opened through the application context. Each setter saves
 * with apply(), which updates memory at once and writes to disk in the background. The clear uses
 * commit(), which writes before returning, and after it every getter gives its default of 0 or
 * false.
 */
package com.obreren.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The values a dude's dashboard compares against on the next visit, kept in a secondary
 * preferences file that logout wipes with {@link #clearDudeProfileLastValues()}.
 */
public class DudeDashboardPreferencesManager {

	/**
	 * Renaming the file or any key below leaves the values saved earlier unread, so the getters
	 * fall back to 0 or false.
	 */
	private static final String PREFS_NAME = "DudeDashboardPreferences";

	private static final String LAST_SCORE = "LAST_SCORE";
	private static final String SCORE_IS_BETTER = "SCORE_IS_BETTER";
	private static final String LAST_CHECKOUTS = "LAST_CHECKOUTS";
	private static final String TRUTHBOMB_CREATED = "TRUTHBOMB_CREATED";

	private final SharedPreferences mPreferences;

	public DudeDashboardPreferencesManager(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public float getLastScore() {
		return mPreferences.getFloat(LAST_SCORE, 0f);
	}

	public void setLastScore(float score) {
		mPreferences.edit().putFloat(LAST_SCORE, score).apply();
	}

	public boolean isScoreBetter() {
		return mPreferences.getBoolean(SCORE_IS_BETTER, false);
	}

	public void setScoreIsBetter(boolean better) {
		mPreferences.edit().putBoolean(SCORE_IS_BETTER, better).apply();
	}

	public void setLastCheckouts(int views) {
		mPreferences.edit().putInt(LAST_CHECKOUTS, views).apply();
	}

	public boolean isTruthbombCreated() {
		return mPreferences.getBoolean(TRUTHBOMB_CREATED, false);
	}

	public void setTruthbombCreated(boolean created) {
		mPreferences.edit().putBoolean(TRUTHBOMB_CREATED, created).apply();
	}

	public void clearDudeProfileLastValues() {
		mPreferences.edit().clear().commit();
	}
}
