/*
 * Base preference screen that logs each lifecycle callback under the subclass's local class name
 * and reports start and stop to UAirship analytics. While the screen is resumed, it also catches
 * in-app notification broadcasts so they are deferred instead of shown. onCreate builds the
 * receiver, onResume registers it with LocalBroadcastManager and increments the application's
 * visible-activities count, and onPause reverses both, so registration and count stay paired for
 * each resume/pause cycle. The inner receiver either flags the rate dialog to be shown next, or
 * hands the parcelled NotificationAction to the notifications manager with a one-minute delay.
 */
package com.obreren.android.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.client.notifications.InAppNotificationReceiver;
import com.obreren.android.client.notifications.LuluNotificationsManager;
import com.obreren.android.client.notifications.NotificationAction;
import com.obreren.android.client.notifications.RateNotificationManager;
import com.urbanairship.UAirship;

import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Base preference activity that logs its lifecycle events and defers the
 * in-app notifications received while it is visible.<br/>
 * 
 */
public abstract class LuluSherlockPreferenceActivity extends PreferenceActivity {

    /**
     * Used only by the inner receiver's log line; the lifecycle logs use getLoggingClassName
     * instead.
     */
    private static final String TAG = LuluSherlockPreferenceActivity.class
            .getSimpleName();

    /** Receiver that defers the in-app notifications */
    private DeferringNotificationReceiver mNotificationReceiver;

    /**
     * Cached logging class name
     */
    private String mLoggingClassName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One instance per activity, so the same object registered in onResume is the one
        // unregistered in onPause.
        mNotificationReceiver = new DeferringNotificationReceiver();
        // This call also fills the cached class name that the receiver later reads directly from
        // mLoggingClassName.
        LogUtils.log(Log.WARN, getLoggingClassName(), "onCreate()");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.log(Log.INFO, getLoggingClassName(),
                "onRestoreInstanceState()");
    }

    @OverridingMethodsMustInvokeSuper
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.log(Log.INFO, getLoggingClassName(), "onRestart()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop, so analytics sees one start and one stop per
        // visible period.
        UAirship.shared().getAnalytics().activityStarted(this);
        LogUtils.log(Log.INFO, getLoggingClassName(), "onStart()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one rather than the
        // launch intent.
        setIntent(intent);
        LogUtils.log(Log.WARN, getLoggingClassName(), "onNewIntent()");
    }

    @Override
    protected void onResume() {
        // Incremented before super.onResume and decremented in onPause, keeping the application's
        // count balanced across each resume/pause pair.
        LuluApplication.get().incrementVisibleActivitiesStack();
        final IntentFilter filter = InAppNotificationReceiver
                .getFilter();
        final LocalBroadcastManager manager = LocalBroadcastManager
                .getInstance(this);
        // Registered only while resumed, so notification broadcasts sent while this screen is in
        // front are captured and deferred here.
        manager.registerReceiver(mNotificationReceiver,
                filter);
        super.onResume();
        LogUtils.log(Log.DEBUG, getLoggingClassName(), "onResume()");
    }

    @Override
    protected void onPause() {
        final LocalBroadcastManager manager = LocalBroadcastManager
                .getInstance(this);
        // Mirrors onResume in reverse order: the receiver is removed first, then the visible count
        // drops.
        manager.unregisterReceiver(mNotificationReceiver);
        LuluApplication.get().decrementVisibleActivitiesStack();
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

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.log(Log.ERROR, getLoggingClassName(), "onLowMemory()");
    }

    /**
     * @return the local class name of this activity, used for logging.
     */
    public final String getLoggingClassName() {
        // Computed once and cached, so repeated log calls reuse the same string.
        if (mLoggingClassName == null) {
            mLoggingClassName = getLocalClassName();
        }
        return mLoggingClassName;
    }

    /***
     * A receiver that defers the reception of a {@link NotificationAction}
     * to a more suitable time.
     * 
     */
    private class DeferringNotificationReceiver extends BroadcastReceiver {

        /** Time, in milliseconds, for a notification to be deferred. */
        private static final long DEFER_LENGTH = DateUtils.MINUTE_IN_MILLIS;

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.log(Log.VERBOSE, TAG, "Defer notification received by "
                    + mLoggingClassName);
            final LuluNotificationsManager notifManager = LuluApplication.get()
                    .getNotificationsManager();
            final String action = intent.getAction();
            // A rating broadcast needs no extras; it only sets a flag, and only if the rate dialog
            // has not been shown yet.
            if ("com.obreren.android.action.notifications.RATING_NOTIFICATION"
                    .equals(action)) {
                // Extract the rate notification manager
                final RateNotificationManager rateNotifMngr = notifManager
                        .getRateNotificationManager();
                if (!rateNotifMngr.getRateDialogShown()) {
                    rateNotifMngr.setShowRateDialogNext(true);
                }
            } else {
                // extract bundle
                final Bundle bundle = intent.getExtras();
                // get notification from bundle
                if (bundle != null) {
                    // Get complete notification from bundle with key
                    final NotificationAction notificationAction = bundle
                            .getParcelable("com.obreren.android.notification_action");
                    if (notificationAction != null) {
                        // Postponed by DEFER_LENGTH, which is one minute (60000 ms).
                        notifManager.deferNotification(notificationAction,
                                DEFER_LENGTH);
                    }
                }
            }
        }
    }

}
