// Stand-in for com.urbanairship.analytics.Analytics of the Urban Airship Android SDK 3.x. No event
// is sent anywhere; it only counts the started activities so a run or test can see whether the app
// is in the foreground.
package com.urbanairship.analytics;

import android.app.Activity;
import android.util.Log;

public class Analytics {

	private static final String TAG = "UA Analytics";

	private int mStartedActivities;

	public synchronized void activityStarted(Activity activity) {
		mStartedActivities++;
		Log.d(TAG, "activityStarted: " + activity.getClass().getSimpleName());
	}

	public synchronized void activityStopped(Activity activity) {
		if (mStartedActivities > 0) {
			mStartedActivities--;
		}
		Log.d(TAG, "activityStopped: " + activity.getClass().getSimpleName());
	}

	public synchronized boolean isAppInForeground() {
		return mStartedActivities > 0;
	}
}
