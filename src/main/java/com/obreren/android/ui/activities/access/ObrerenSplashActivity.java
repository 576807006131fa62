package com.obreren.android.ui.activities.access;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.github.obreren.droid_utils.tasks.ParallelAsyncTask;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.R;
import com.obreren.android.UrbanAirshipUtils;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.CurrentGirlUser;
import com.obreren.android.api.model.user.CurrentUserModel;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.authentication.LoginManager;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.notifications.NotificationAction;
import com.obreren.android.client.notifications.NotificationActionsManager;
import com.obreren.android.client.notifications.badges.ActivityFeedBadgesManager;
import com.obreren.android.client.tracking.InstallTrackingUtil;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.client.ui.tasks.common.CurrentUserLoaderTask;
import com.obreren.android.dudes.ui.activities.LuluDudeMainActivity;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUserLoaderTask;
import com.obreren.android.routing.TaskStackBuilderManager;
import com.obreren.android.ui.activities.LuluGirlMainActivity;
import com.obreren.android.ui.tasks.CurrentGirlUserLoaderTask;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;

/**
 * Entry screen. It refreshes the client config and opens a deep link if one is given. Otherwise it
 * waits 1 to 3.5 s for preloading, then opens the main screen for the saved gender, or the login
 * screen when no API key is saved.
 */
public class ObrerenSplashActivity extends LuluActivity {

	/**
	 * The class' log tag
	 */
	private final static String TAG = ObrerenSplashActivity.class
			.getSimpleName();

	/**
	 * The minimum delay between the beginning of the splash screen and the
	 * moment the next activity is loaded. Even if the loading finish before
	 * (probably because a very fast network) we want this minimum waiting time.
	 */
	private static final long MIN_SPLASH_DURATION = 1000L;

	/**
	 * The maximum amount of time we wait for loading the initial data before
	 * loading the next activity. After this time, we start loading the next
	 * activity anyway.
	 */
	private final static long MAX_SPLASH_WAIT = 2500L;

	/* ********************************************************************** */
	/* Splash screen preloading task */

	/**
	 * The semaphore used to block the splash screen
	 */
	private volatile Semaphore mSplashScreenSemaphore;

	/**
	 * The splash screen preloading task
	 */
	private SplashScreenAsyncTask mSplashScreenTask;

	/* ********************************************************************** */
	/* Current user profile loading */

	/**
	 * The current user loaded by one of the refresh task
	 */
	@CheckForNull
	private volatile CurrentUserModel mCurrentUser;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		this.setNoActionBar();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.access_splash_activity);

		InstallTrackingUtil.trackInstall();

		// Load the configuration and start the splash screen preloading
		ClientConfigProxy.getConfig(ObrerenSplashActivity.this,
				ContentProxy.ActionType.REFRESH, new ClientConfigProxy.ClientConfigListener() {
					@Override
					public void onConfigRequestFinished(
							final ClientConfig config) {
						// Load the last logged user's gender
						final AuthenticationManager apiKeyManager = AuthenticationManager.get();
						final BaseUserProfile.Gender gender = apiKeyManager
								.getSavedApiKeyGender();

						// A saved gender exists only after a previous login, so the badges
						// observer is registered only for users who were logged in before.
						if (gender != null) {
							// Register the activity feed notifications badges
							// observer
							NotificationActionsManager
									.get()
									.registerObserver(
											ActivityFeedBadgesManager.get());
						}

						// Check if this activity has been started from a URL,
						// and in case go to the activity
						final Uri targetUri = getIntent().getData();
						if (targetUri != null) {
							// Try to open the activity
							final TaskStackBuilderManager stackManager = TaskStackBuilderManager
									.get();

							final String targetUrlString = targetUri.toString();
							LogUtils.log(Log.INFO, TAG,
									"Received target URI: " + targetUrlString);

							// When the URI opens a destination, the splash task is never started,
							// so no main or login screen is launched on top of it.
							boolean opened = stackManager.validateAndOpen(
									targetUrlString, false);
							if (opened) {
								// The URL was opened, we can terminate this
								// activity
								finish();
								return;
							}
						}

						// Locale.US keeps the digits and pattern the same on every device locale.
						// trackOnce records the first launch only.
						final String dateString = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
								.format(new Date());

						getTrackingTool().trackOnce("First Time App Launch",
								dateString);

						// Zero permits make doInBackground block until a permit is released or
						// MAX_SPLASH_WAIT expires. It must be created before the task starts,
						// because doInBackground reads it.
						mSplashScreenSemaphore = new Semaphore(0);
						mSplashScreenTask = new SplashScreenAsyncTask();
						mSplashScreenTask.luluExec(null);
					}

					@Override
					public void onConfigRequestFailed() {
						// We can't do anything here.
						// Show the error to the user and exit
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.error_connection_unavailable),
								Toast.LENGTH_LONG).show();
						// Without a config nothing else is started; the app just closes after the
						// toast.
						finish();
					}
				});

	}

	@Override
	protected void onDestroy() {
		// The task is still null if the config request failed, is still pending, or a URI was
		// opened. Cancelling runs onCancelled instead of onPostExecute, so no activity is started
		// from a destroyed screen.
		if (mSplashScreenTask != null) {
			mSplashScreenTask.cancel(true);
		}
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see com.obreren.android.client.ui.activities.LuluActivity#
	 * 		onNotificationReceived(
	 * 		com.obreren.android.client.notifications.NotificationAction)
	 */
	@Override
	public boolean onNotificationReceived(final NotificationAction notification) {
		// Don't displays notifications on the splash screen: defer them a few
		// seconds, they will appear on the destination activity (e.g. main),
		// before they timeout
		getNotificationsManager().deferNotification(notification, 3500);
		// Returning true marks the notification as handled here. 3500 ms equals the longest splash
		// wait before navigation (1000 + 2500).
		return true;
	}

	@Override
	public void onSuccessfulLogin() {
		// Don't do anything here
	}

	/**
	 * Register the app to the MixPanel notification service
	 */
	private void registerMixpanelPush() {
		new ParallelAsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(final Void... params) {
				// The registration ID is cached in preferences, and GCM registration runs only
				// when none is stored. On IOException gcmId stays null, and null is passed to
				// registerMixPanelPush.
				String gcmId = LuluPreferences.get().getString(
						"GCM_REGISTRATION_ID", null);

				if (gcmId == null) {
					try {
						// Start the registration to have it completed for the
						// next activity
						final String GCM_PROJECT_ID = "YOUR_GCM_SENDER_ID";

						// Start GCM registration
						final GoogleCloudMessaging gcm = GoogleCloudMessaging
								.getInstance(getApplicationContext());
						gcmId = gcm.register(GCM_PROJECT_ID);

						// Store the Registration ID into preferences
						LuluPreferences
								.get()
								.edit()
								.putString(
										"GCM_REGISTRATION_ID",
										gcmId).commit();
						
						// Called only after a fresh registration, not when the ID was already
						// stored.
						LuluApplication.get().initPubnub();
						
					} catch (final IOException exc) {
						LogUtils.logException(TAG,
								"Error when trying ot get the GCM registration ID",
								exc);
					}
				}
				return gcmId;
			}

			@Override
			protected void onPostExecute(final String registrationId) {
				// Register the MixPanel push notifications
				getTrackingTool().registerMixPanelPush(registrationId);
			}
		}.parallelExec();
	}

	/**
	 * Async task that:
	 * 1. Start the preloading of {@link ContentProxy} data
	 * 2. Loads the next activity
	 */
	private class SplashScreenAsyncTask extends LuluAsyncTask<ApiKey, ApiKey> {

		/**
		 * The current user profile refresh task
		 */
		private CurrentUserLoaderTask<?> mCurrentUserRefreshTask;

		/**
		 * The tasks manager
		 */
		private final LuluAsyncTasksManager mTasksManager = new LuluAsyncTasksManager();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			final MyProfileProxy profileProxy = (MyProfileProxy) getContent(ContentManager.Content.MY_PROFILE);

			// The cached profile is set first, so mCurrentUser has a value even if the refresh
			// does not finish before navigation. Refresh tasks replace it only with a non-null
			// result.
			mCurrentUser = profileProxy.getMyProfile();

			// Clear the last activity feed cache for not showing other users
			// previous activities
			getContent(ContentManager.Content.ACTIVITY_FEED).clearCache();
		}

		@CheckForNull
		@Override
		protected ApiKey doInBackground(final LuluActivity... activities) {
			// Load the API Key. If none is returned, the user hasn't logged in
			// yet
			final AuthenticationManager apiKeyManager = AuthenticationManager.get();
			final ApiKey apiKey = apiKeyManager.getSavedApiKey();
			// Hands the key to onProgressUpdate on the UI thread, so the profile refresh runs
			// while this thread sleeps. A null key is published too and starts no refresh.
			publishProgress(apiKey);

			try {
				// Wait for the loading to happen
				Thread.sleep(MIN_SPLASH_DURATION);

				// Total wait is at most MIN_SPLASH_DURATION + MAX_SPLASH_WAIT, that is 1000 + 2500
				// = 3500 ms. After that the next activity opens whether or not a permit arrived.
				if (!mSplashScreenSemaphore.tryAcquire(MAX_SPLASH_WAIT,
						TimeUnit.MILLISECONDS)) {
					// Log a warning (just for debugging)
					LogUtils.log(Log.VERBOSE, TAG,
							"Splash screen preloading time expired");
				}

			} catch (final InterruptedException exc) {
				// Just log the error, the next activity must be loaded anyway
				LogUtils.logException(exc);
			}

			// Returned even after an interruption, so onPostExecute navigates unless the task was
			// cancelled.
			return apiKey;
		}

		@Override
		protected void onProgressUpdate(
				@CheckForNull final ApiKey... keyWrapper) {
			if (!isCancelled()) {
				// publishProgress is called with exactly one key, so index 0 is the only element.
				final ApiKey apiKey = keyWrapper[0];
				if (apiKey != null) {
					// Look for any new modification that should be notified to
					// the user
					LogUtils.log(Log.VERBOSE, TAG,
							"Attempting refresh of current user profile");

					// Any gender other than FEMALE, including a null one, uses the dude refresh.
					if (apiKey.getGender() == BaseUserProfile.Gender.FEMALE) {
						mCurrentUserRefreshTask = new CurrentGirlRefreshTask();
					} else {
						mCurrentUserRefreshTask = new CurrentDudeRefreshTask();
					}
					mTasksManager.addAndExecute(mCurrentUserRefreshTask, null,
							ContentProxy.ActionType.REFRESH);
				}
			}
		}

		@Override
		protected void onCancelled() {
			mTasksManager.cancelAllTasks(true);
		}

		@Override
		protected void onPostExecute(@CheckForNull final ApiKey apiKey) {
			// If there is still our refresh task running, cancel it
			if (mCurrentUserRefreshTask != null) {
				// Cancelled so a late result cannot overwrite mCurrentUser after the next screen
				// is chosen.
				mCurrentUserRefreshTask.cancel(true);
			}

			final Activity activity = ObrerenSplashActivity.this;
			final Intent intent;

			if (apiKey != null) {

				// The profile may be unavailable if neither the cache nor the
				// refresh provided it
				final CurrentUserModel currentUser = mCurrentUser;
				if (currentUser != null) {
					UrbanAirshipUtils.enableUAPush(currentUser.getGender(),
							currentUser.getId());
				}

				// Register the push notification to MixPanel
				registerMixpanelPush();

				// Load the correct main activity
				if (apiKey.getGender() == BaseUserProfile.Gender.FEMALE) {
					intent = LuluGirlMainActivity.getMainActivityIntent(
							activity, true);
				} else {
					intent = LuluDudeMainActivity.getMainActivityIntent(
							activity, true);
				}
			} else {
				// The user have to login
				intent = LoginManager.getLoginRegisterActivityIntent();
			}

			// The destination becomes the root of a new task, so Back cannot return to the splash
			// screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);

			startActivity(intent);
			// Do not run the default transition
			overridePendingTransition(0, 0);
			finish();
		}
	}

	/**
	 * This task asynchronously refresh the current girl user profile data and
	 * caches them in {@link #mCurrentUser} if the refresh was successful
	 */
	private class CurrentGirlRefreshTask extends CurrentGirlUserLoaderTask {

		/**
		 * Runs on the UI thread after {@link #doInBackground}. The specified
		 * result is the value returned by {@link #doInBackground}.
		 * 
		 * This method won't be invoked if the task was cancelled.
		 * 
		 * @param profile
		 *            The result of the operation computed by
		 *            {@link #doInBackground}.
		 * 
		 * @see #onPreExecute
		 * @see #doInBackground
		 * @see #onCancelled(Object)
		 */
		@Override
		protected void onPostExecute(@CheckForNull final CurrentGirlUser profile) {
			// A null result keeps the profile already cached in onPreExecute.
			if (profile != null) {
				mCurrentUser = profile;
			}

			// The refresh is done: the splash need not wait any longer
			mSplashScreenSemaphore.release();
		}
	}

	/**
	 * This task asynchronously refresh the current dude user profile data and
	 * caches them in {@link #mCurrentUser} if the refresh was successful
	 */
	private class CurrentDudeRefreshTask extends CurrentDudeUserLoaderTask {

		public CurrentDudeRefreshTask() {
			super(true);
		}

		/**
		 * Runs on the UI thread after {@link #doInBackground}. The specified
		 * result is the value returned by {@link #doInBackground}.
		 * 
		 * This method won't be invoked if the task was cancelled.
		 * 
		 * @param profile
		 *            The result of the operation computed by
		 *            {@link #doInBackground}.
		 * 
		 * @see #onPreExecute
		 * @see #doInBackground
		 * @see #onCancelled(Object)
		 */
		@Override
		protected void onPostExecute(@CheckForNull final CurrentDudeUser profile) {
			// A null result keeps the profile already cached in onPreExecute.
			if (profile != null) {
				mCurrentUser = profile;
			}

			// The refresh is done: the splash need not wait any longer
			mSplashScreenSemaphore.release();
		}
	}
}
