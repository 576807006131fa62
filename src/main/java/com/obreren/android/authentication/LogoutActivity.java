package com.obreren.android.authentication;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.github.obreren.droid_utils.content.AbstractContentProxy;
import com.github.obreren.droid_utils.content.bitmap.BitmapProxy;
import com.obreren.android.DudeDashboardPreferencesManager;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.R;
import com.obreren.android.UrbanAirshipUtils;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.users.LocalContactsMatcher;
import com.urbanairship.UAirship;

/**
 * Used to logout using a dedicated activity
 */
public class LogoutActivity extends FragmentActivity {

    /** The result code to be used to indicate that the logout succeeded */
    public static final int RESULT_LOGGED_OUT = 401;
    /** The result code to be used to indicate that the logout failed */
    public static final int RESULT_FAILED = 400;
    /** The request code to be used to indicate that the logout was done*/
    public static final int REQUEST_LOGOUT = 999;
    /** The request code to be used to indicate that the deactivation of user*/
    public static final int REQUEST_DEACTIVATE = 998;

    private static final String TAG = LogoutActivity.class.getSimpleName();

    /** Simple action to logout */
    public static final String ACTION_LOGOUT =
            "com.obreren.android.action.authentication.LOGOUT";

    /** Deactivate the users account */
    public static final String ACTION_DEACTIVATE =
            "com.obreren.android.action.authentication.DEACTIVATE";

    /** (Boolean) If the app should start the login process */
    public static final String EXTRA_START_LOGIN =
            "com.obreren.android.authentication.extra.START_LOGIN";

    private LogoutAsyncTask mLogoutTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default result is cancelled, so leaving before the task finishes reports neither
        // success nor failure.
        setResult(RESULT_CANCELED);

        final String action = getIntent().getAction();
        if (ACTION_LOGOUT.equals(action)) {
            mLogoutTask = new LogoutAsyncTask(false);
            mLogoutTask.execute();
            // and wait for its callback
        } else if (ACTION_DEACTIVATE.equals(action)) {
            mLogoutTask = new LogoutAsyncTask(true);
            mLogoutTask.execute();
            // and wait for its callback
        } else {
            // Any other action crashes onCreate, so callers must use ACTION_LOGOUT or
            // ACTION_DEACTIVATE.
            throw new IllegalArgumentException("Intent action not recognized");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Urban Airship analytics expects activityStarted and activityStopped in pairs, matching
        // onStart and onStop.
        UAirship.shared().getAnalytics().activityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UAirship.shared().getAnalytics().activityStopped(this);
    }

    @Override
    protected void onDestroy() {
        if (mLogoutTask != null) {
            // A cancelled AsyncTask never calls onPostExecute, so the result then stays
            // RESULT_CANCELED.
            mLogoutTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Simple utility method to broadcast a logout and start the process.
     * The new Logout process will re-start and signal the goodbye on its own
     */
    public static void logOut() {
        final LuluApplication context = LuluApplication.get();
        // Performs the logout
        final Intent intent = new Intent(LogoutActivity.ACTION_LOGOUT);
        // Add information that we want to re-login after the logout
        intent.putExtra(LogoutActivity.EXTRA_START_LOGIN, true);
        // The intent is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Say goodby to everything we opened
        final Intent finishIntent = new Intent(
                LogoutReceiver.ACTION_LOGOUT_FINISH);
        // The broadcast is sent right after starting the logout, so screens holding a
        // LogoutReceiver close while logout is still running.
        LocalBroadcastManager.getInstance(context).sendBroadcast(finishIntent);
    }

    /**
     * Simple task to do the logout without blocking the UI thread.
     * Due to its simplicity and short execution time there is no need to
     * worry too much about having the activity in background or killed by
     * the system
     */
    private class LogoutAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private final boolean mIsDeactivate;

        /**
         * Basic constructor
         * @param isDeactivate true to perform deactivation of current user
         */
        public LogoutAsyncTask(boolean isDeactivate) {
            mIsDeactivate = isDeactivate;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final LuluApplication appContext = LuluApplication.get();
            // Clear possible non-persisted and mostly useless data
            BitmapProxy.clearBitmapExecutors();
            AbstractContentProxy.clearExecutors();
            appContext.getContentManager().clearAllCaches();
            boolean successful;
            if (mIsDeactivate) {
                successful = AuthenticationManager.get().deactivate();
            } else {
                successful = AuthenticationManager.get().logout();
            }
            final Boolean result;
            // Preferences, contacts and profile are wiped only after the server confirms; on
            // failure the user's stored data remains.
            if (successful) {
                // Clear all the notification
                appContext.getNotificationsManager().cancelAllNotifications();
                // Delete all preferences so that next time everything will be
                // set-up as a first time run.
                LuluPreferences.clear();
                // commit writes synchronously, which is acceptable because this runs on the
                // background thread.
                PreferenceManager.getDefaultSharedPreferences(appContext)
                        .edit().clear().commit();
                // Clear secondary preference as well (dirty)
                final DudeDashboardPreferencesManager dashboardPreferences =
                        new DudeDashboardPreferencesManager(appContext);
                dashboardPreferences.clearDudeProfileLastValues();
                // Reset local users matcher
                final LocalContactsMatcher localUsers =
                        new LocalContactsMatcher(appContext);
                localUsers.clear();
                appContext.getContent(
                        ContentManager.Content.MY_PROFILE).clearCache();
                result = true;
            } else {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            final LogoutActivity activity = LogoutActivity.this;
            // If the activity is already finishing, nothing below runs: push stays enabled,
            // tracking continues, and no result is set.
            if (activity != null && !LogoutActivity.this.isFinishing()) {
                if (result) {
                    // Disable push notifications from Urban Airship
                    UrbanAirshipUtils.disableUAPush();

                    // Clear Remote Push Notifications ids
                    final String luluId = LuluApplication
                            .getDeviceUniqueLuluId(LogoutActivity.this);
                    LuluApplication.get().getLuluTrackingTool()
                            .clearPushRegistrationId(luluId);

                    final int message;
                    if (mIsDeactivate) {
                        message = R.string.message_deactivate_success;
                    } else {
                        message = R.string.message_logout_success;
                    }

                    // Stop Mixpanel tracking
                    LuluApplication.get().getLuluTrackingTool()
                            .stopTracking();
                    // Display info about success
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

                    // Re-open login screen
                    if (getIntent().getBooleanExtra(EXTRA_START_LOGIN, false)) {
                        final Intent intent = LoginManager.
                                getLoginRegisterActivityIntent();
                        LogoutActivity.this.startActivity(intent);
                    }
                    LogoutActivity.this.setResult(RESULT_LOGGED_OUT);
                } else {
                    LogoutActivity.this.setResult(RESULT_FAILED);
                }
                LogoutActivity.this.finish();
            }
        }
    }
}
