package com.obreren.android.dudes.ui.activities.settings;

/**
 * Keys used to access application preferences<br>
 * (either stored in {@link android.content.SharedPreferences} instance or changed during
 * settings update).
 * 
 */
public class SettingsKeys {

	private SettingsKeys() {
		// Should not be instantiated
	}
	
    public static final String NOTIFICATIONS_REVIEWS      = "on_reviews";
    public static final String NOTIFICATIONS_SEXED        = "sexed";
    public static final String NOTIFICATIONS_STATS        = "updates_on_stats";
    public static final String NOTIFICATIONS_TRUTHBOMBS   = "truthbombs";
    public static final String NOTIFICATIONS_CHAT         = "notifications_chat_dudes";
    public static final String NOTIFICATIONS_CHAT_SOUNDS   = "notifications_chat_dudes_sounds";
}
