// Stand-in for the Urban Airship Android SDK 3.x class com.urbanairship.UAirship (not published in any
// reachable registry). It reaches no host: it only keeps the application context and the analytics
// object, so the app's push code can run and a test can see what it was told.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.analytics.Analytics;

/**
 * The process-wide airship. {@link #shared()} works before {@link #takeOff(Application)}, but
 * delivering a push needs the context that takeOff keeps.
 */
public class UAirship {

	private static final UAirship sShared = new UAirship();

	private final Analytics mAnalytics = new Analytics();

	private volatile Context mApplicationContext;

	private UAirship() {
	}

	public static UAirship shared() {
		return sShared;
	}

	/**
	 * Keeps the application context; nothing is contacted.
	 */
	public static void takeOff(Application application) {
		sShared.mApplicationContext = application.getApplicationContext();
	}

	public Context getApplicationContext() {
		return mApplicationContext;
	}

	public Analytics getAnalytics() {
		return mAnalytics;
	}
}
