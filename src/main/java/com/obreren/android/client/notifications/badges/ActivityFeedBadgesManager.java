package com.obreren.android.client.notifications.badges;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.activityfeed.ActivityFeedItem;
import com.obreren.android.api.model.activityfeed.ActivityFeedList;
import com.obreren.android.api.model.activityfeed.ActivityFeedListPage;
import com.obreren.android.api.model.activityfeed.ActivityFeedsReadPayload;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.notifications.NotificationActionsManager;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.tasks.common.ActivityFeedItemActionedTask;
import com.obreren.android.client.ui.tasks.common.ActivityFeedListLoaderTask;
import com.obreren.android.client.ui.tasks.common.MarkActivityFeedItemsReadTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Manages the reads of ActivityFeed items for the badges
 */
@ThreadSafe
public enum ActivityFeedBadgesManager implements NotificationActionsManager.NotificationActionObserver {
	
	/**
	 * The enum constant gives one instance per process. Its constructor reads
	 * LuluApplication.get() on first access, so the application must exist before this manager is
	 * first used.
	 */
	INSTANCE;
	
	private static final String TAG = ActivityFeedBadgesManager.class.getSimpleName();
	
	private static final int ACTIVITY_ITEMS_LIMIT = 20;
	/**
	 * Always fetches page 1 with 20 items, so the badge counts unread items among the newest 20
	 * only and never exceeds 20.
	 */
	private static final PaginatedGetParameters ACTIVITY_FEED_PARAMS =
			new PaginatedGetParameters(ACTIVITY_ITEMS_LIMIT, 1); 
	
	private static final String BADGES_NUM = "badge_num";
	
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class. That
	 * thread must have a looper, and every badge broadcast runs on it.
	 */
	private static final Handler LOCAL_BROADCAST_HANDLER = new Handler();
	
	
	private final LuluApplication mApplication;
	private final LocalBroadcastManager mLocalBroadcast;
	
	
	private ActivityFeedBadgesManager() {
		mApplication = LuluApplication.get();
		mLocalBroadcast = LocalBroadcastManager.getInstance(mApplication);
	}
	
	public static ActivityFeedBadgesManager get() {
		return INSTANCE;
	}
	
	/**
	 * Updates the shared preferences with the number of unread activity feed items
	 * @param activityFeedListPage	{@link ActivityFeedListPage} with updated ActivityFeed items
	 */
	public void updateBadges(@Nonnull ActivityFeedListPage activityFeedListPage) {
		List<ActivityFeedItem> list = activityFeedListPage.getList();
		if (list != null) {
			int activityFeedBadges = 0;
			for (ActivityFeedItem activityFeedItem : list) {
				if (!activityFeedItem.isRead()) {
					activityFeedBadges++;
				}
			}
			
			// Resetting the stored count at zero lets a later rise be counted from zero. For
			// example, stored 3 and now 0 stores 0, and a next fetch with 2 unread tracks 2 added
			// items.
			if (activityFeedBadges == 0) {
				setUnreadNotificationsPreference(0);
			}
			
			sendBadgeBroadcast(activityFeedBadges);
			
			int badgesNumFromPrefs = PreferenceManager.getDefaultSharedPreferences(mApplication)
					.getInt(BADGES_NUM, 0);
			
			// If we have a new entry we send a Notification Item Added Tracking event
			if (badgesNumFromPrefs != activityFeedBadges && activityFeedBadges > badgesNumFromPrefs) {
				
				// Example: stored 2 and now 5 unread gives 3, so items 0 to 2 are tracked. The
				// list holds at least as many items as are unread, so these indexes stay in range.
				int newUnseenNum = activityFeedBadges - badgesNumFromPrefs;
				LuluApplication.get().getLuluTrackingTool();
				
				// new activity feed items are at the top of the list.
				for (int i = 0; i < newUnseenNum; i++) {
					ActivityFeedItem item = list.get(i);
					// Track activity feed item added
					trackActivityFeedAction("Notification Item Added", item, i);
				}
				
				// update unread notifications number
				setUnreadNotificationsPreference(activityFeedBadges);
			}
		}
	}
	
	/**
	 * Updates in the shared preferences the number of unread Notifications
	 * @param unreadNotificationsNum	int reppresenting the unread ActivityFeed items
	 */
	private void setUnreadNotificationsPreference(int unreadNotificationsNum) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplication);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(BADGES_NUM, unreadNotificationsNum);
		// commit() writes synchronously before returning, so the next read of BADGES_NUM sees this
		// value.
		edit.commit();
	}
	
	/**
	 * Get the ActivityFeed items from the server, and update the badges
	 * @param forceReload	boolean to force loading from the server side setting a REFRESH flag
	 */
	public void loadActivityFeedItems(boolean forceReload) {
		// false means the loaded page updates the badges instead of marking items read.
		ActivityFeedItemsLoaderTask task = new ActivityFeedItemsLoaderTask(false);
		if (forceReload) {
			task.setAction(ContentProxy.ActionType.REFRESH);
		}
		task.luluExec(null);
	}
	
	/**
	 * Notifies to other clients that the badge has been updated
	 * @param activityFeedBadges	int updated badges number
	 */
	private void sendBadgeBroadcast(final int activityFeedBadges) {
		// Posting defers the broadcast to the handler's thread, after this method returns,
		// whichever thread calls it.
		LOCAL_BROADCAST_HANDLER.post(new Runnable() {

			@Override
			public void run() {
				Intent badgeIntent = new Intent(ActivityFeedBadgesReceiver.ACTION_BADGES_UPDATED);
				badgeIntent.putExtra(ActivityFeedBadgesReceiver.EXTRA_BADGES_ACTIVITY_FEED, activityFeedBadges);
				mLocalBroadcast.sendBroadcast(badgeIntent);
			}
		});
	}
	
	/**
	 * Fetches ActivityFeed items from the server, in order to mark them as read
	 */
	public void markActivityFeedItemsRead() {
		// Loads the newest page, then marks every unread item on it as read. Items beyond the
		// first 20 are not touched.
		new ActivityFeedItemsLoaderTask(true).luluExec(null);
	}
	
	/**
	 * Task to retrieve the ActivityFeed items and mark them as read
	 */
	private class ActivityFeedItemsLoaderTask extends ActivityFeedListLoaderTask {
		private final boolean mMarkAFItemsRead;

		/**
		 * Task to get ActivityFeed items and mark them as read or not read on completion
		 * @param markActivityFeedItemsRead	boolean. If true the item will be marked as read
		 * as soon as loaded. If false they will be used to update the badges icon
		 * @see ActivityFeedListLoaderTask
		 */
		public ActivityFeedItemsLoaderTask(boolean markActivityFeedItemsRead) {
			super(ACTIVITY_FEED_PARAMS);
			mMarkAFItemsRead = markActivityFeedItemsRead;
		}

		@Override
		protected void onPostExecute(@CheckForNull ActivityFeedListPage activityFeedListPage) {
			// A null page, such as a failed load, leaves badges and stored count untouched.
			if (activityFeedListPage != null) {
				if (mMarkAFItemsRead) {
					List<String> notReadIds = getNotReadItems(activityFeedListPage.getList());
					markItemsAsRead(notReadIds);
				} else {
					updateBadges(activityFeedListPage);
				}
			}
		}
	}
	
	/**
	 * Marks the items with the given ids as read
	 * @param notReadIds	List of {@link String} ids
	 */
	private void markItemsAsRead(@CheckForNull List<String> notReadIds) {
		// Null or empty means nothing is unread on the page, so no request is sent.
		if (notReadIds != null && !notReadIds.isEmpty()) {
			ActivityFeedsReadPayload payload = new ActivityFeedsReadPayload(notReadIds);
			new MarkItemsReadTask(payload).luluExec(null);
		}
	}
	
	/**
	 * Task to mark {@link ActivityFeedItem} as read
	 */
	private class MarkItemsReadTask extends MarkActivityFeedItemsReadTask {

		public MarkItemsReadTask(@Nonnull ActivityFeedsReadPayload payload) {
			super(payload);
		}
		
		@Override
		protected void onPostExecute(@CheckForNull ActivityFeedList activityFeedList) {
			if (activityFeedList != null) {
				// reload ActivityFeed items after having marked them as read
				loadActivityFeedItems(true);
				setUnreadNotificationsPreference(0);
			}
		}
	}
	
	/**
	 * Marks an ActivityFeed item as actioned
	 * @param activityFeedId	{@link String} id of the action ActivityFeed item
	 */
	public void markItemAsActioned(@Nonnull String activityFeedId) {
		new MarkItemActionedTask(activityFeedId).luluExec(null);
	}
	
	/**
	 * Task to mark a single item as actioned
	 */
	private class MarkItemActionedTask extends ActivityFeedItemActionedTask {

		public MarkItemActionedTask(@Nonnull String activityItemId) {
			super(activityItemId);
		}
		
		@Override
		protected void onPostExecute(@CheckForNull ActivityFeedItem activityFeedItem) {
			if (activityFeedItem != null) {
				// reload ActivityFeed items after having marked one as actioned
				loadActivityFeedItems(true);
			}
		}
	}
	
	/**
	 * Get the not read {@link ActivityFeedItem} from a list
	 * @param list		{@link List} of {@link ActivityFeedItem}
	 * @return			{@link List} of {@link String} ids
	 */
	@CheckForNull
	private List<String> getNotReadItems(@CheckForNull List<ActivityFeedItem> list) {
		List<String> notReadIds;
		if (list == null) {
			notReadIds = null;
		} else {
			notReadIds = new ArrayList<String>();
			for (ActivityFeedItem activityFeedItem : list) {
				if (!activityFeedItem.isRead()) {
					notReadIds.add(activityFeedItem.getId());
				}
			}
		}
		return notReadIds;
	}
	
	/* ====================================================================== *
	 *                          NotificationActionObserver                    *
	 * ====================================================================== */
	
	@Override
	public void onNotificationOpened(@Nullable String activityFeedItemId) {
		// Without an item id nothing is marked. Clearing the cache makes the next non-forced load
		// fetch fresh items.
		if (activityFeedItemId != null) {
			// ActivityFeed id is not null: mark the item as actioned
			markItemAsActioned(activityFeedItemId);
		} else {
			// Clear the cached activity feed items
			LuluApplication.get().getContent(ContentManager.Content.ACTIVITY_FEED).clearCache();
		}
	}
	
	@Override
	public void onNotificationReceived() {
		// Force load API new notifications
		loadActivityFeedItems(true);
	}
	
	/* ========================================================================================== *
	 *                          ActivityFeed Tracking Methods                                     *
	 * ========================================================================================== */
	
	public static void trackActivityFeedAction(
			String actionType,
			ActivityFeedItem item,
			int itemIndex) {
		
	    // A new formatter per call avoids sharing a SimpleDateFormat between threads. Output is
	    // GMT with seconds precision and no zone designator.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	    sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
	    String formattedDate = sdf.format(new Date());
	    
	    // Actioned takes precedence over read, and read over new.
	    String actionedFlag = (item.isActioned()) ?
	    		"actioned" :
	    		(item.isRead()) ? "read" :
	    						  "new";

	    LuluTrackingEvent.createEvent("Page Actioned")
			.addProperty("Q: Action Type", 	actionType)
			.addProperty("Q: Item ID", 		item.getId())
			.addProperty("Q: URI",	 			item.getUri())
			.addProperty("Q: Code", 			item.getCode())
			.addProperty("Q: Index", 			itemIndex)
			.addProperty("Q: Timestamp",		formattedDate)
			.addProperty("Q: State",			actionedFlag)
			.prepare();
	}
}
