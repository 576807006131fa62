/*
 * Five on/off notification switches, nested as the notification_settings object in both
 * CurrentGirlUser and CurrentGirlUserUpdate. Each switch is fixed at construction and read through
 * a getter annotated with the same key as its field.
 */
package com.obreren.android.api.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;

import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown=true)
@Immutable
public class GirlNotifications {

    /**
     * Public so other code can name the wire keys; NOTIFICATIONS_CHAT is "messaging" and
     * NOTIFICATIONS_TRUTHBOMB is "truthbombs", so search by the string when tracing JSON rather
     * than by the constant name.
     */
    public static final String NOTIFICATIONS_FAVORITES = "favorites";
    public static final String NOTIFICATIONS_FRIENDS = "friends";
    public static final String NOTIFICATIONS_DEARDUDE = "deardude";
    public static final String NOTIFICATIONS_TRUTHBOMB = "truthbombs";
    public static final String NOTIFICATIONS_CHAT = "messaging";
    
    @Key(NOTIFICATIONS_FAVORITES)
    private final boolean mNotificationOnFavorites;
    @Key(NOTIFICATIONS_FRIENDS)
    private final boolean mNotificationOnFriends;
    /**
     * Named New rather than On like its siblings, but fed from the deardude key just the same.
     */
    @Key(NOTIFICATIONS_DEARDUDE)
    private final boolean mNotificationNewDearDude;
    @Key(NOTIFICATIONS_TRUTHBOMB)
    private final boolean mNotificationOnTruthbomb;
    @Key(NOTIFICATIONS_CHAT)
    private final boolean mNotificationOnChat;
    
	/**
	 * All five parameters are booleans in the order favorites, friends, deardude, truthbombs,
	 * messaging; a Java caller who swaps two still compiles and sets the wrong switch.
	 */
	public GirlNotifications(
    						@JsonProperty(NOTIFICATIONS_FAVORITES)
    							final boolean notificationOnFavorites,
    						@JsonProperty(NOTIFICATIONS_FRIENDS)
								final boolean notificationOnFriends,
							@JsonProperty(NOTIFICATIONS_DEARDUDE)
								final boolean notificationOnDearDude,
							@JsonProperty(NOTIFICATIONS_TRUTHBOMB)
								final boolean notificationOnTruthbomb,
							@JsonProperty(NOTIFICATIONS_CHAT)
								final boolean notificationOnChat) {
    	mNotificationOnFavorites = notificationOnFavorites;
    	mNotificationOnFriends = notificationOnFriends;
    	mNotificationNewDearDude = notificationOnDearDude;
    	mNotificationOnTruthbomb = notificationOnTruthbomb;
    	mNotificationOnChat = notificationOnChat;
	}
    
    @JsonProperty(NOTIFICATIONS_FAVORITES)
    public boolean getNotificationOnFavorites() {
    	return mNotificationOnFavorites;
    }

    @JsonProperty(NOTIFICATIONS_FRIENDS)
    public boolean getNotificationOnFriends() {
    	return mNotificationOnFriends;
    }

    /**
     * Getter names follow the field names, including the New wording, rather than the JSON keys.
     */
    @JsonProperty(NOTIFICATIONS_DEARDUDE)
    public boolean getNotificationNewDearDude() {
    	return mNotificationNewDearDude;
    }

    @JsonProperty(NOTIFICATIONS_TRUTHBOMB)
    public boolean getNotificationOnTruthbomb() {
    	return mNotificationOnTruthbomb;
    }

    @JsonProperty(NOTIFICATIONS_CHAT)
    public boolean getNotificationOnChat() {
    	return mNotificationOnChat;
    }

}
