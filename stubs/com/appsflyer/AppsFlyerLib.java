// Stand-in for com.appsflyer.AppsFlyerLib, the old static API of the AppsFlyer Android SDK (the served
// releases only have the newer instance API). It sends nothing: it logs and keeps the settings and the
// tracked events so a run or test can see them.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyerLib";

	private static String sAppsFlyerKey;

	private static String sCurrencyCode;

	private static boolean sUseHttpFallback;

	private static String sAppUserId;

	/** Tracked events as {name, value}; a plain sendTracking is kept as {null, null}. */
	private static final List<String[]> sTrackedEvents = new ArrayList<String[]>();

	private AppsFlyerLib() {
	}

	public static synchronized void setAppsFlyerKey(String key) {
		sAppsFlyerKey = key;
	}

	public static synchronized String getAppsFlyerKey() {
		return sAppsFlyerKey;
	}

	public static synchronized void setCurrencyCode(String currencyCode) {
		sCurrencyCode = currencyCode;
	}

	public static synchronized String getCurrencyCode() {
		return sCurrencyCode;
	}

	public static synchronized void setUseHTTPFalback(boolean useHttpFallback) {
		sUseHttpFallback = useHttpFallback;
	}

	public static synchronized boolean isUseHTTPFalback() {
		return sUseHttpFallback;
	}

	public static synchronized void setAppUserId(String appUserId) {
		sAppUserId = appUserId;
	}

	public static synchronized String getAppUserId() {
		return sAppUserId;
	}

	public static synchronized void sendTracking(Context context) {
		sTrackedEvents.add(new String[] { null, null });
		Log.d(TAG, "sendTracking, user " + sAppUserId);
	}

	public static synchronized void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		sTrackedEvents.add(new String[] { eventName, eventValue });
		Log.d(TAG, "sendTrackingWithEvent " + eventName + "=" + eventValue + ", user " + sAppUserId);
	}

	/**
	 * @return a copy of the tracked events, oldest first, each as {name, value}
	 */
	public static synchronized List<String[]> getTrackedEvents() {
		return new ArrayList<String[]>(sTrackedEvents);
	}
}
