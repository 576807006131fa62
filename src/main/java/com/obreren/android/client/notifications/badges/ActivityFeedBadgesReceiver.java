package com.obreren.android.client.notifications.badges;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * Receives Broadcast of badges number for the ActivityFeed items
 */
public abstract class ActivityFeedBadgesReceiver extends BroadcastReceiver {
	
	@SuppressWarnings("unused")
	private final String TAG = ActivityFeedBadgesReceiver.class.getSimpleName();
	
	/**
	 * Action received by the application to update Activity Feed badges
	 */
	public static final String ACTION_BADGES_UPDATED = "com.obreren.android.action.badges.ACTION_BADGE_UPDATED";
	/**
	 * The number of Activity Feed items to display in new Badges
	 */
	public static final String EXTRA_BADGES_ACTIVITY_FEED = "com.obreren.android.notification.badges.activity_feed";
	
	/**
	 * The filter matches only the badge action. ActivityFeedBadgesManager sends it through
	 * LocalBroadcastManager, so receivers must register there to get it.
	 */
	public static IntentFilter getFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_BADGES_UPDATED);
		return intentFilter;
	}
	
}
