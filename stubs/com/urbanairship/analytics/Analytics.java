// Stand-in for com.urbanairship.analytics.Analytics of the Urban Airship Android SDK 3.x. No event
// is sent anywhere; it only logs the started and stopped activities.
package com.urbanairship.analytics;

import android.app.Activity;
import android.util.Log;

public class Analytics {

	private static final String TAG = "UA Analytics";

	public synchronized void activityStarted(Activity activity) {
		Log.d(TAG, "activityStarted: " + activity.getClass().getSimpleName());
	}

	public synchronized void activityStopped(Activity activity) {
		Log.d(TAG, "activityStopped: " + activity.getClass().getSimpleName());
	}
}
