/*
 * Collects analytics data in memory and writes it to the debug log. Events go to a list, super
 * properties and people values go to two maps, and a SessionStats object follows the running
 * session. startTracking registers the user, sets the super properties and, once a gender is
 * known, opens a session. stopTracking reports that session through SessionTracking and resets the
 * state, so the next startTracking opens a new session. Every method that touches state is
 * synchronized on the instance, so callers on different threads share one consistent state.
 */
package com.obreren.android.client.tracking;

import android.content.Context;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.user.BaseStats;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.CurrentUserModel;
import com.obreren.android.api.model.user.GirlNotifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's analytics front end. There is no analytics service behind it: it keeps what it is
 * handed (events, super properties, people values, identity and session stats) and writes it
 * to the log. Nothing is sent anywhere.
 */
public class LuluTrackingTool {

	private static final String TAG = LuluTrackingTool.class.getSimpleName();

	/**
	 * These are keys of the super property map; the Location key is also used as a people value in
	 * updateUserLocation.
	 */
	private static final String PROPERTY_GENDER = "Gender";
	private static final String PROPERTY_LOCATION = "Location";
	private static final String PROPERTY_NEW_USER = "New User";
	private static final String PROPERTY_AGE = "Age";
	private static final String PROPERTY_RELATIONSHIP_STATUS = "Relationship Status";
	private static final String PROPERTY_SCHOOL = "School";
	private static final String PROPERTY_STUDENT = "Student";
	private static final String PROPERTY_STAFF = "Staff";
	private static final String PROPERTY_AMBASSADOR = "Ambassador";
	private static final String PROPERTY_DATE_JOINED = "Date Joined";
	private static final String PROPERTY_LAST_VISITED_ON = "Last Visited On";

	/**
	 * Events are only added to this list and counted; flushing logs the count but keeps the list.
	 */
	private final List<LuluTrackingEvent> mEvents = new ArrayList<LuluTrackingEvent>();
	private final Map<String, Object> mSuperProperties = new HashMap<String, Object>();
	private final Map<String, Object> mPeopleValues = new HashMap<String, Object>();

	/**
	 * Null before the first registerUser with a known gender, and again after stopTracking.
	 */
	private SessionStats mSessionStats;
	private boolean mHasStarted;
	private boolean mSuperPropsSet;
	private String mDistinctId;
	private String mPushRegistrationId;

	public LuluTrackingTool(Context context) {
	}

	/**
	 * Always true, so the session stats are always built with counting turned on.
	 */
	public boolean isTrackingEnabled() {
		return true;
	}

	public boolean isMixPanelEnabled() {
		return true;
	}

	/**
	 * Keeps the event.
	 */
	public synchronized void prepareTrackingEvent(LuluTrackingEvent event) {
		mEvents.add(event);
		LogUtils.log(Log.DEBUG, TAG, "Event " + event.getName() + " "
				+ ((event.getProperties() != null) ? event.getProperties() : "{}"));
	}

	/**
	 * Writes what is kept to the log. Nothing is sent.
	 */
	public synchronized void mixpanelFlush() {
		LogUtils.log(Log.DEBUG, TAG, "Flush: " + mEvents.size() + " events kept, not sent. Identity "
				+ mDistinctId + ", super properties " + mSuperProperties + ", people "
				+ mPeopleValues);
	}

	public synchronized void setHasStarted(boolean hasStarted) {
		mHasStarted = hasStarted;
	}

	public synchronized boolean hasSuperPropsBeenSet() {
		return mSuperPropsSet;
	}

	/**
	 * Registers the user super properties and starts a session, if none is running.
	 */
	public synchronized void startTracking(String locality, CurrentUserModel profile,
			boolean isNewUser) {
		registerUser(locality, profile, isNewUser);
		// Unlike the other overload, this marks the super properties as set even when the profile
		// had no gender and no session was opened.
		mSuperPropsSet = true;
	}

	/**
	 * Same as {@link #startTracking(String, CurrentUserModel, boolean)}, adding the user stats
	 * to the super properties.
	 * 
	 * @param stats The user stats, may be null
	 */
	public synchronized void startTracking(BaseStats stats, String locationName,
			CurrentUserModel profile, boolean isFreshUser) {
		registerUser(locationName, profile, isFreshUser);
		// Without stats, only the gender, location and new-user properties are set, and
		// hasSuperPropsBeenSet keeps its previous value.
		if (stats != null) {
			putSuperProperty(PROPERTY_AGE, stats.getAge());
			putSuperProperty(PROPERTY_RELATIONSHIP_STATUS, stats.getRelationshipStatus());
			putSuperProperty(PROPERTY_SCHOOL, stats.getSchool());
			putSuperProperty(PROPERTY_STUDENT, stats.isStudent());
			putSuperProperty(PROPERTY_STAFF, stats.isStaff());
			putSuperProperty(PROPERTY_AMBASSADOR, stats.isAmbassador());
			putSuperProperty(PROPERTY_DATE_JOINED, stats.getDateJoined());
			putSuperProperty(PROPERTY_LAST_VISITED_ON, stats.getLastVisitedOn());
			mSuperPropsSet = true;
		}
	}

	private void registerUser(String locality, CurrentUserModel profile, boolean isNewUser) {
		final BaseUserProfile.Gender gender = (profile != null) ? profile.getGender() : null;
		putSuperProperty(PROPERTY_GENDER, (gender != null) ? gender.getValue() : null);
		putSuperProperty(PROPERTY_LOCATION, locality);
		putSuperProperty(PROPERTY_NEW_USER, isNewUser);
		// Only the first registration of a session that has a gender creates the stats; later
		// calls keep the running session and its counters. MALE gives dude stats and any other
		// gender gives girl stats.
		if (mSessionStats == null && gender != null) {
			// A new session
			mSessionStats = (gender == BaseUserProfile.Gender.MALE) ? new DudeSessionStats(
					isTrackingEnabled()) : new GirlSessionStats(isTrackingEnabled());
		}
		LogUtils.log(Log.DEBUG, TAG, "Super properties " + mSuperProperties);
	}

	private void putSuperProperty(String name, Object value) {
		// A null value removes the key instead of storing null. For example, registering with no
		// profile drops a Gender left over from an earlier user.
		if (value != null) {
			mSuperProperties.put(name, value);
		} else {
			mSuperProperties.remove(name);
		}
	}

	/**
	 * Ends the session: its stats are tracked as a "User Session" event and dropped.
	 */
	public synchronized void stopTracking() {
		// SessionTracking receives this tool while the stats are still set, and they are cleared
		// only afterwards. Because the lock is reentrant, SessionTracking can call the
		// synchronized getters from this thread. With no session, nothing is reported.
		if (mSessionStats instanceof DudeSessionStats) {
			SessionTracking.trackDudeUserSessionEvent(this);
		} else if (mSessionStats != null) {
			SessionTracking.trackGirlUserSessionEvent(this);
		}
		mSessionStats = null;
		mHasStarted = false;
		mSuperPropsSet = false;
	}

	/**
	 * @return The stats of the running session, or null if no session runs
	 */
	public synchronized SessionStats getSessionStats() {
		return mSessionStats;
	}

	public synchronized void setMixPanelIdentify(String distinctId) {
		mDistinctId = distinctId;
		LogUtils.log(Log.DEBUG, TAG, "Identity " + distinctId);
	}

	public synchronized void registerMixPanelPush(String gcmRegistrationId) {
		mPushRegistrationId = gcmRegistrationId;
		LogUtils.log(Log.DEBUG, TAG, "Push registration id " + gcmRegistrationId);
	}

	public synchronized void clearPushRegistrationId(String luluId) {
		mPushRegistrationId = null;
		LogUtils.log(Log.DEBUG, TAG, "Push registration id cleared for " + luluId);
	}

	/**
	 * Sets a people value only if it has none yet.
	 */
	public synchronized void trackOnce(String property, String value) {
		// A key that is already present counts as set, even if its value is null.
		if (!mPeopleValues.containsKey(property)) {
			setPeopleValue(property, value);
		}
	}

	public synchronized void updateValue(String property, String value) {
		setPeopleValue(property, value);
	}

	public synchronized void increment(String property) {
		// A missing or non-Integer value restarts at 1. For example, 4 becomes 5, but a value
		// stored as the string "4" by updateValue becomes 1.
		final Object value = mPeopleValues.get(property);
		setPeopleValue(property, (value instanceof Integer) ? (Integer) value + 1 : 1);
	}

	public synchronized void updatePeopleNotificationTags(GirlNotifications notifications) {
		// A null notifications argument throws NullPointerException before any value is set.
		setPeopleValue(GirlNotifications.NOTIFICATIONS_FAVORITES,
				notifications.getNotificationOnFavorites());
		setPeopleValue(GirlNotifications.NOTIFICATIONS_FRIENDS,
				notifications.getNotificationOnFriends());
		setPeopleValue(GirlNotifications.NOTIFICATIONS_DEARDUDE,
				notifications.getNotificationNewDearDude());
		setPeopleValue(GirlNotifications.NOTIFICATIONS_TRUTHBOMB,
				notifications.getNotificationOnTruthbomb());
		setPeopleValue(GirlNotifications.NOTIFICATIONS_CHAT,
				notifications.getNotificationOnChat());
	}

	public synchronized void updateUserLocation(String locationName) {
		// A null location removes the super property but stores null as the people value.
		putSuperProperty(PROPERTY_LOCATION, locationName);
		setPeopleValue(PROPERTY_LOCATION, locationName);
	}

	private void setPeopleValue(String property, Object value) {
		mPeopleValues.put(property, value);
		LogUtils.log(Log.DEBUG, TAG, "People " + property + " = " + value);
	}
}
