// Stand-in for com.appsflyer.AppsFlyerLib, the old static API of the AppsFlyer Android SDK (the served
// releases only have the newer instance API). It sends nothing: it logs the tracked events with the
// user id it was given.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyerLib";

	private static String sAppUserId;

	private AppsFlyerLib() {
	}

	public static synchronized void setAppsFlyerKey(String key) {
	}

	public static synchronized void setCurrencyCode(String currencyCode) {
	}

	public static synchronized void setUseHTTPFalback(boolean useHttpFallback) {
	}

	public static synchronized void setAppUserId(String appUserId) {
		sAppUserId = appUserId;
	}

	public static synchronized void sendTracking(Context context) {
		Log.d(TAG, "sendTracking, user " + sAppUserId);
	}

	public static synchronized void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.d(TAG, "sendTrackingWithEvent " + eventName + "=" + eventValue + ", user " + sAppUserId);
	}
}
