package com.obreren.android.authentication;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.github.obreren.droid_utils.tasks.ParallelAsyncTask;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obreren.android.IntroPreferenceManager;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.UrbanAirshipUtils;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.chat.ChatAuthenticationToken;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.CurrentGirlUser;
import com.obreren.android.api.model.user.CurrentUserModel;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.notifications.NotificationActionsManager;
import com.obreren.android.client.notifications.badges.ActivityFeedBadgesManager;
import com.obreren.android.client.tracking.InstallTrackingUtil;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.client.utils.HashingUtils;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUserLoaderTask;
import com.obreren.android.dudes.ui.tasks.LuluDudePreloaderTask;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.network.NetworkUtils;
import com.obreren.android.requests.chat.GetChatAuthenticationToken;
import com.obreren.android.ui.tasks.CurrentGirlUserLoaderTask;
import com.obreren.android.ui.tasks.LuluGirlPreloaderTask;

import java.io.IOException;

import javax.annotation.CheckForNull;

/**
 * Set up all after a user logged into the Lulu system
 */
public class LoggedInUserDataLoader {

    /**
     * The constant is named PRELOAD_WAIT, but it is used as a sleep in milliseconds: 500 ms for
     * returning users, and 500 + 2000 = 2500 ms for new users.
     */
    private static final String TAG = LoggedInUserDataLoader.class.getSimpleName();

    /** Small wait to let the PreloaderView be shown */
    private static final int PRELOAD_WAIT = 500;
    /** Small wait after the unlock request */
    private static final long SERVER_DELAY_ON_UNLOCK = 2 * 1000; // (2 seconds)

    private LuluBaseActivity mContext;
    private ApiKey mApiKey;
    private LoginTasksListener mListener;
    private LuluAsyncTasksManager mTasksManager;
    private LuluTrackingTool mTrackingTool;
    private IntroPreferenceManager mIntroPreferenceManager;

    /**
     * The listener may be null; both init tasks check it before calling back. The tasks manager
     * and tracking tool are taken from the activity once, here.
     */
    public LoggedInUserDataLoader(final LuluBaseActivity context,
            final ApiKey apiKey, final LoginTasksListener listener) {

        mContext = context;
        mApiKey = apiKey;
        mListener = listener;
        mTasksManager = mContext.getTasksManager();
        mTrackingTool = mContext.getTrackingTool();

        mIntroPreferenceManager = new IntroPreferenceManager(context);
    }

    /**
     * Each call marks the intro as shown and the app as no longer first-time before loading the
     * user, so loading never depends on intro state.
     */
    public void start() {
        final boolean isIntroShown = mIntroPreferenceManager.isIntroShown();
        if (!isIntroShown) {
            // do initial setup
            mIntroPreferenceManager.setIntroShown(true);
            mIntroPreferenceManager.setFirstTimeApp(false);
        }
        initializeLuluUser();
    }

    /* ****************** */
    /* Post-login methods */
    /* ****************** */

    /**
     * Start loading the profile of the logged in user according to the
     * gender and register the related observers.
     */
    private void initializeLuluUser() {
        // The enum is compared with ==, so a null gender never throws; null and every non-FEMALE
        // value take the dude branch.
        if (mApiKey.getGender() == BaseUserProfile.Gender.FEMALE) {
            mTasksManager.addAndExecute(new LoggedGirlInitTask(),null,
                    ContentProxy.ActionType.REFRESH);
        } else {
            mTasksManager.addAndExecute(new LoggedDudeInitTask(),null,
                    ContentProxy.ActionType.REFRESH);
        }
        // This runs right after the task is queued, without waiting for the profile, so badge
        // observers exist even if loading later fails.
        NotificationActionsManager.get().registerObserver(
                ActivityFeedBadgesManager.get());

        // The token request runs alongside the profile task, and its outcome never reaches the
        // listener.
        setPubnubAuthToken();
        // TODO Move in correct handler when fixed
        HashingUtils.submitSaveContacts();
    }

    /**
     * Get the chat authentication token to send to pubnub and save to
     * preference as well
     */
    private void setPubnubAuthToken() {
        final GetChatAuthenticationToken request = new GetChatAuthenticationToken(
                mApiKey.getGender(),
                ChatAuthenticationToken.class,
                new Response.Listener<ChatAuthenticationToken>() {
                    @Override
                    public void onResponse(ChatAuthenticationToken response) {
                        // Volley delivers responses on the main thread, so this commit writes the
                        // preference synchronously there.
                        LuluPreferences.get().edit()
                                .putString("PUBNUB_AUTH_TOKEN",
                                        response.getAuthKey()).commit();
                        // Call this in case inited before getting the auth key
                        if (LuluApplication.get().getPubnubInstance() != null)
                            LuluApplication.get().getPubnubInstance()
                                    .setAuthKey(response.getAuthKey());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure is only logged: there is no retry, the stored token is left as
                        // it was, and login still completes.
                        LogUtils.log(Log.ERROR, TAG,
                                NetworkUtils.getVolleyErrorMessage(error));
                    }
                });
        // The request is tagged with this loader so the queue can cancel it by that tag.
        LuluRequestQueue.getQueue().add(request).setTag(this);
    }

    /* TODO Evaluate if we should use a service to do that so that also when
     * the user is not logged in there is a persistent service that avoid
     * the generation of multiple GCM registration id
     */
    private void registerMixpanelPush() {
        new ParallelAsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // The stored id is reused, so GCM registration only happens when no id has been
                // saved yet.
                String id = LuluPreferences.get().getString(
                        "GCM_REGISTRATION_ID", null);
                if (id == null) {
                    try {
                        // GoogleCloudMessaging.register blocks on the network, which is why this
                        // runs in a background task.
                        GoogleCloudMessaging gcm = GoogleCloudMessaging
                                .getInstance(LuluApplication.get());
                        id = gcm.register("YOUR_GCM_SENDER_ID");
                        // setup to register again with GCM if needed
                        LuluPreferences.get().edit()
                                .putString("GCM_REGISTRATION_ID",
                                        id).commit();
                        // We need this every time we get a new token
                        LuluApplication.get().initPubnub();

                    } catch (IOException e) {
                        // TODO Check if we can get here and if can do
                        // anything to recover
                        LogUtils.logException(TAG, "Error when trying ot get " +
                                "the GCM registration ID", e);
                    }
                }
                // This is null when registration failed, and that null is still passed on to
                // registerMixPanelPush.
                return id;
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread and uses the activity's tracking tool, not
                // the application's.
                LoggedInUserDataLoader.this.mTrackingTool
                        .registerMixPanelPush(result);
            };
        }.parallelExec();
    }

    /* *************************** */
    /* Actual LuluUser initializer */
    /* *************************** */

    /**
     * Get info about the current Dude user
     */
    private class LoggedDudeInitTask extends CurrentDudeUserLoaderTask {

        @Override
        protected CurrentDudeUser doInBackground(LuluActivity... params) {
            // The superclass does the actual loading; null means it failed, which skips tracking
            // and the wait.
            CurrentDudeUser result = super.doInBackground(params);
            if (result != null) {

                // TODO Refactor this to not have to depend on this
                InstallTrackingUtil.trackLogin(result.getId());

                // Progress is published before sleeping, so the main thread is signalled while
                // this thread holds the result back.
                publishProgress();
                // publishProgress is not fast enough!
                try {
                    if (mApiKey.isNewUser()) {
                        InstallTrackingUtil.trackRegistration(result.getId());
                        // Here we need to wait a while for the server
                        LogUtils.log(Log.INFO, TAG, "Fresh user: waiting for "
                                + "preloader");
                        // New users wait 500 + 2000 = 2500 ms in total; an interrupt ends the wait
                        // early, and the result is still returned.
                        Thread.sleep(PRELOAD_WAIT + SERVER_DELAY_ON_UNLOCK);
                    } else {
                        Thread.sleep(PRELOAD_WAIT);
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // We have the user profile info, now preload the dude's data (and send his location)
            new LuluDudePreloaderTask(mApiKey.isNewUser(), false).luluExec(null);
        }

        @Override
        protected void onPostExecute(@CheckForNull CurrentDudeUser result) {
            if (result != null) {
                // This must run before onLoginTasksComplete, so tracking, push registration and
                // the new-user reset are done when the listener is told.
                doAfterProfileInfoAvailable(result.getGender(), result.getId());
                if (mListener != null)
                    mListener.onLoginTasksComplete();
            } else {
                // A null result means the profile could not be loaded; doAfterProfileInfoAvailable
                // is then skipped entirely.
                if (mListener != null)
                    mListener.onError();
            }
        }
    }

    /**
     * Get info about the current Girl user
     */
    private class LoggedGirlInitTask extends CurrentGirlUserLoaderTask {

        /**
         * This mirrors LoggedDudeInitTask: same tracking calls, same 500 ms or 2500 ms wait, same
         * callbacks.
         */
        @Override
        protected CurrentGirlUser doInBackground(LuluActivity... params) {
            CurrentGirlUser result = super.doInBackground(params);
            if (result != null) {

                // TODO Refactor this to not have to depend on this
                InstallTrackingUtil.trackLogin(result.getId());

                publishProgress();
                // publishProgress is not fast enough!
                try {
                    if (mApiKey.isNewUser()) {
                        InstallTrackingUtil.trackRegistration(result.getId());
                        // Here we need to wait a while for the server
                        LogUtils.log(Log.INFO, TAG, "Fresh user: waiting for "
                                + "preloader");
                        Thread.sleep(PRELOAD_WAIT + SERVER_DELAY_ON_UNLOCK);
                    } else {
                        Thread.sleep(PRELOAD_WAIT);
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // We have the user profile info, now preload swipe data
            new LuluGirlPreloaderTask(mApiKey.isNewUser()).luluExec(null);
        }

        @Override
        protected void onPostExecute(@CheckForNull CurrentGirlUser result) {
            if (result != null) {
                doAfterProfileInfoAvailable(result.getGender(), result.getId());
                if (mListener != null)
                    mListener.onLoginTasksComplete();
            } else {
                if (mListener != null)
                    mListener.onError();
            }
        }
    }

    /**
     * Before registering anything, wait for the basic user data to be retrieved
     */
    private void doAfterProfileInfoAvailable(final BaseUserProfile.Gender gender,
            final String luluId) {
        // startTracking reads mApiKey.isNewUser(), so it must run before the flag is cleared
        // below, or fresh users would be tracked as returning.
        startTracking();
        UrbanAirshipUtils.enableUAPush(gender, luluId);
        registerMixpanelPush();
        if (mApiKey.isNewUser()) {
            LuluTrackingEvent.createEvent("Registration Complete").prepare();
            // Will not be considered new user the next time
            mApiKey.setIsNewUser(false);
            // The changed key is stored so that the next login no longer reports a new user.
            AuthenticationManager.get().setApiKey(mApiKey);
        }
    }

    /** Start Mixpanel tracking for the logged in user */
    private void startTracking() {
        // This uses the application's tracking tool, while registerMixpanelPush uses the one from
        // the activity.
        final LuluTrackingTool trackingTool = LuluApplication.get()
                .getLuluTrackingTool();
        if (trackingTool.isTrackingEnabled()) {
            // Get info required for tagging the user
            final MyProfileProxy profileProxy = (MyProfileProxy) mContext
                    .getContent(ContentManager.Content.MY_PROFILE);
            final CurrentUserModel myProfile = profileProxy.getMyProfile();
            final String locality = profileProxy.getUserLocality();
            trackingTool.startTracking(locality, myProfile,
                    mApiKey.isNewUser());
        }
    }

    /**
     * Callback from the tasks that initialize the app
     */
    public interface LoginTasksListener {
        /** Callback for when all the setup required to use the app is over */
        public void onLoginTasksComplete();

        /** On some error occurred while completing the setup */
        public void onError();
    }
}
