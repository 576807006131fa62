/*
 * Holds the SharedPreferences key strings for notification settings; the settings activity uses
 * them to read flags for the server and to write back the server's values.
 */
package com.obreren.android.ui.activities.settings;

/**
 * Settings string constants
 */
public final class SettingsKeys {

	/**
	 * The private constructor blocks instantiation, since the class holds only constants.
	 */
	private SettingsKeys() {
	}

    // The notifications settings keys
    public static final String NOTIFICATIONS_FAVORITES = "notifications_favorites";
    public static final String NOTIFICATIONS_FRIENDS = "notifications_friends";
    public static final String NOTIFICATIONS_DEARDUDE = "notifications_deardude";
    public static final String NOTIFICATIONS_TRUTHBOMBS = "notifications_truthbombs";
    public static final String NOTIFICATIONS_CHAT = "notifications_chat";
    public static final String NOTIFICATIONS_CHAT_SOUNDS = "notifications_chat_sounds";
}
