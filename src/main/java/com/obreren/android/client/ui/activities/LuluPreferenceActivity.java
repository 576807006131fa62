/*
 * Holds in-app notifications back while a preference screen is in the foreground instead of
 * showing them. Between onResume and onPause a local broadcast receiver listens with the in-app
 * notification filter. A rating broadcast only flags the rate dialog to be shown next. Any other
 * broadcast carrying a notification action is handed to the notifications manager to be deferred.
 * onResume and onPause also move the application's visible-activities count up and down, and every
 * lifecycle callback logs its name, with onStart and onStop reporting to analytics.
 */
package com.obreren.android.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.notifications.InAppNotificationReceiver;
import com.obreren.android.client.notifications.LuluNotificationsManager;
import com.obreren.android.client.notifications.NotificationAction;
import com.obreren.android.client.notifications.RateNotificationManager;
import com.urbanairship.UAirship;

import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Base class for preference activities: in-app notifications received while
 * it is visible are deferred.
 */
public abstract class LuluPreferenceActivity extends PreferenceActivity {

    private static final String TAG = LuluPreferenceActivity.class.getSimpleName();

    private String mLoggingClassName;

    /**
     * Created in onCreate but registered only from onResume to onPause, so notifications are
     * deferred only while this screen is resumed.
     */
    private DeferringNotificationReceiver mNotificationReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	ClientConfigProxy.checkCachedConfig(this);

	// Set up in-app notification custom receiver
	mNotificationReceiver = new DeferringNotificationReceiver();

	LogUtils.log(Log.WARN, getLoggingClassName(), "onCreate()");
    }

    /**
     * Called on Activity reuse.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	LogUtils
		.log(Log.INFO, getLoggingClassName(), "onRestoreInstanceState()");
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    protected void onActivityResult(int requestCode, int resultCode, Intent
	    data) {
	super.onActivityResult(requestCode, resultCode, data);
	LogUtils.log(Log.DEBUG, getLoggingClassName(),
		"onActivityResult() " + requestCode + " " + resultCode);
    }

    @Override
    protected void onRestart() {
	super.onRestart();
	LogUtils.log(Log.INFO, getLoggingClassName(), "onRestart()");
    }

    @Override
    protected void onStart() {
	super.onStart();
	// Paired with activityStopped in onStop, so analytics sees each start matched by a stop.
	UAirship.shared().getAnalytics().activityStarted(this);
	LogUtils.log(Log.INFO, getLoggingClassName(), "onStart()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	setIntent(intent);

	LogUtils.log(Log.WARN, getLoggingClassName(), "onNewIntent()");
    }

    @Override
    protected void onResume() {
	// Registers this activity as visible
	final int vStack = LuluApplication.get().incrementVisibleActivitiesStack();
	// The increment returns the new count of visible activities, and it is logged so imbalances
	// can be traced.
	LogUtils.log(Log.VERBOSE, getLoggingClassName(), "Visible activities stack: "
		+ vStack);

	// Re-attach notification receiver
	IntentFilter filter = InAppNotificationReceiver.getFilter();
	// Same filter the normal in-app receiver uses, so broadcasts that would otherwise pop up here
	// are intercepted and deferred instead.
	LocalBroadcastManager.getInstance(this).registerReceiver(
		mNotificationReceiver, filter);

	super.onResume();

	LogUtils.log(Log.DEBUG, getLoggingClassName(), "onResume()");
    }

    /**
     * Unregisters the receiver and decrements the count that onResume incremented; the count stays
     * balanced only if each resume is matched by a pause.
     */
    @Override
    protected void onPause() {
	// Detach notification receiver
	LocalBroadcastManager.getInstance(this).unregisterReceiver(
		mNotificationReceiver);

	// Registers this activity as no longer visible
	final int vStack = LuluApplication.get().decrementVisibleActivitiesStack();
	LogUtils.log(Log.VERBOSE, getLoggingClassName(), "Visible activities stack: "
		+ vStack);
	super.onPause();

	LogUtils.log(Log.DEBUG, getLoggingClassName(), "onPause()");
    }

    @Override
    protected void onStop() {
	super.onStop();
	UAirship.shared().getAnalytics().activityStopped(this);

	LogUtils.log(Log.INFO, getLoggingClassName(), "onStop()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	LogUtils.log(Log.INFO, getLoggingClassName(), "onSaveInstanceState()");
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	LogUtils.log(Log.WARN, getLoggingClassName(), "onDestroy()");
    }

    /**
     * This is called when the overall system is running low on memory. The
     * default implementation only logs the event.
     */
    @Override
    public void onLowMemory() {
	super.onLowMemory();

	LogUtils.log(Log.ERROR, getLoggingClassName(), "onLowMemory()");
    }

    /**
     * Caches getLocalClassName on first use; onCreate calls this before the receiver can be
     * registered, so the field read directly in the receiver is already set by then.
     */
    public final String getLoggingClassName() {
	if (mLoggingClassName == null) {
	    mLoggingClassName = getLocalClassName();
	}
	return mLoggingClassName;
    }

    private class DeferringNotificationReceiver extends BroadcastReceiver {

	/**
	 * 60 * 1000 gives 60000, passed unchanged to deferNotification as the deferral length.
	 */
	private final static long DEFER_LENGTH = 60 * 1000;

	@Override
	public void onReceive(Context context, Intent data) {
	    LogUtils.log(Log.VERBOSE, TAG, "Defer notification received by "
		    + mLoggingClassName);

	    final LuluNotificationsManager notificationsManager =
		    LuluApplication.get().getNotificationsManager();

	    final String action = data.getAction();
	    // Rating broadcasts are recognised by action alone and carry no notification action extra.
	    if ("com.obreren.android.action.notifications.RATING_NOTIFICATION".equals(action)) {
		final RateNotificationManager rateManager =
			notificationsManager.getRateNotificationManager();
		// Once the rate dialog has been shown, further rating broadcasts are dropped rather than
		// re-flagging it.
		if (!rateManager.getRateDialogShown()) {
		    rateManager.setShowRateDialogNext(true);
		}
	    } else if (data.getExtras() != null) {

		// Retrieve notification action and defer it
		final NotificationAction notification = data.getExtras()
			.getParcelable(
				"com.obreren.android.notification_action");
		// Broadcasts without extras, or whose extra is missing or null, are ignored without any
		// logging.
		if (notification != null) {
		    notificationsManager.deferNotification(notification,
			    DEFER_LENGTH);
		}
	    }
	}
    }
}
