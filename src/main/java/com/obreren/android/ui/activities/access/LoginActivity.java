/*
 * Hosts the login screen and takes a signed-in user from authentication to the right first screen.
 * LoginManager runs the authentication and reports back through onLuluAuthCompleted or
 * onFailedLogin. A non-null ApiKey leads to initializeLuluUser, which picks the girl or dude
 * loader task by the key's gender and also requests a chat auth token. Each loader task loads the
 * profile in the background, starts a preloader through publishProgress, and waits briefly; then
 * on the main thread it runs doAfterProfileInfoAvailable and opens PhoneInputActivity,
 * WalkThroughActivity or the main activity before finishing. A locked account gets a dialog whose
 * positive button runs UnlockUserAsyncTask, which re-enters the same initialization path.
 */
package com.obreren.android.ui.activities.access;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.github.obreren.droid_utils.tasks.ParallelAsyncTask;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obreren.android.IntroPreferenceManager;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.R;
import com.obreren.android.UrbanAirshipUtils;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.chat.ChatAuthenticationToken;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.CurrentGirlUser;
import com.obreren.android.api.rest.exceptions.LuluUserLockedException;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.authentication.LoginManager;
import com.obreren.android.authentication.LuluAuthResult;
import com.obreren.android.authentication.LuluAuthenticationInterface;
import com.obreren.android.client.notifications.NotificationAction;
import com.obreren.android.client.notifications.NotificationActionsManager;
import com.obreren.android.client.notifications.badges.ActivityFeedBadgesManager;
import com.obreren.android.client.tracking.AccessTracking;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.access.PhoneInputActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.dudes.ui.activities.LuluDudeMainActivity;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUserLoaderTask;
import com.obreren.android.dudes.ui.tasks.LuluDudePreloaderTask;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.network.NetworkUtils;
import com.obreren.android.requests.chat.GetChatAuthenticationToken;
import com.obreren.android.ui.activities.LuluGirlMainActivity;
import com.obreren.android.ui.fragments.access.LuluLoginFragment;
import com.obreren.android.ui.tasks.CurrentGirlUserLoaderTask;
import com.obreren.android.ui.tasks.LuluGirlPreloaderTask;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Implements LuluAuthenticationInterface so the LoginManager built in onCreate can report
 * authentication results back to this activity; the dialog callbacks below react to dialogs it
 * adds itself.
 */
public class LoginActivity extends LuluActivity 
							implements LuluAuthenticationInterface {

	private static final String TAG = LoginActivity.class.getSimpleName();

	public static final String FIRST_TIME = "com.obreren.android.ui.activities.access.first_time";

	/**
	 * Tags under which the dialogs are added to the fragment manager; the dialog callbacks compare
	 * against them to tell the dialogs apart.
	 */
	private static final String FB_CHECK_FAILED_DIALOG = "fb_check_failed_dialog";
	private static final String GUY_LOCKED_DIALOG = "guy_locked_dialog";
	/**
	 * Also the saved-state key for mIsReactivation.
	 */
	private static final String GUY_REACTIVATION = "guy_reactivation";
	
	/** 
	 * Extra time waited for the local data to be downloaded from the server
	 * and persisted locally, before redirecting the user to the default screen.
	 */
	private static final int PRELOAD_WAIT = 500;
	
	/** It is true if the auth has been locked */
	private boolean mAuthLocked;
	/**
	 * Set only by onFacebookAuthCompleted, kept across recreation and handed to
	 * LuluLoginFragment.newInstance.
	 */
	private boolean mFacebookAuthCompleted;
	/** It is true if the user re-activated an account */
	private boolean mIsReactivation;
	
	/** The API KEY of the logged user */
	private ApiKey mApiKey;
	
	private IntroPreferenceManager mIntroPreferenceManager;
	
	/**
	 * Created at the start of onCreate and released in both onBackPressed and onDestroy.
	 */
	private LoginManager mLoginManager;
	
	
	/* -------------------------------------------------------------- */
	/* HOST-ACTIVITY CALLBACKS		                                  */
	/* -------------------------------------------------------------- */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setNoActionBar();
		super.onCreate(savedInstanceState);
		
		mLoginManager = new LoginManager(this, this);
		// The restored lock flag comes from mLoginManager.isAuthLocked() at save time, not from
		// mAuthLocked. A missing reactivation key defaults to false. On a fresh start the other
		// flags keep their Java default of false.
		if (savedInstanceState != null) {
			mAuthLocked = savedInstanceState.getBoolean("auth_locked");
			mFacebookAuthCompleted = savedInstanceState.getBoolean("fb_auth_completed");
			mIsReactivation = savedInstanceState.getBoolean(GUY_REACTIVATION, false);
		} else {
			mAuthLocked = false;
		}
		
		setContentView(R.layout.login_activity);
		
		final String identity = LuluApplication.getDeviceUniqueLuluId(this);
		LuluTrackingTool trackingTool = getTrackingTool();
		trackingTool.setMixPanelIdentify(identity);
		
		// Pending transactions are executed at once, so the login fragment is attached before
		// requestAuthentication below may run.
		FragmentTransaction trans = mFragmentManager.beginTransaction();
		LuluFragment loginFrag = LuluLoginFragment.newInstance(mAuthLocked, mFacebookAuthCompleted);
		trans.replace(R.id.login_fragment, loginFrag).commitAllowingStateLoss();
		mFragmentManager.executePendingTransactions();
		
		// When the saved state reports the auth as locked, a new authentication round starts right
		// away instead of waiting for user input.
		if (mAuthLocked) {
			requestAuthentication();
		}
		
		mIntroPreferenceManager = new IntroPreferenceManager(this);
		// The second tracking argument is true only on a launch where the intro flag is still
		// unset. The flags are then set, so every later launch reports false.
		boolean clickedThroughIntro = mIntroPreferenceManager.isIntroShown();
		AccessTracking.trackLaunch(getTrackingTool(), !clickedThroughIntro);
		if (!clickedThroughIntro) {
			mIntroPreferenceManager.setIntroShown(true);
			mIntroPreferenceManager.setFirstTimeApp(false);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the manager's current lock state, which may differ from the mAuthLocked value read
		// in onCreate.
		outState.putBoolean("auth_locked", mLoginManager.isAuthLocked());
		outState.putBoolean("fb_auth_completed", mFacebookAuthCompleted);
		outState.putBoolean(GUY_REACTIVATION, mIsReactivation);
	}
	

	@Override
	@OverridingMethodsMustInvokeSuper
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passing the on-Activity result to the auth-manager
		mLoginManager.authorizeFbCallback(requestCode, resultCode, data);
		// The login manager sees the result before the base class handles it.
		super.onActivityResult(requestCode, resultCode, data);
		
		LogUtils.log(Log.DEBUG, TAG, "onActivityResult() " + requestCode + " " + resultCode);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any loader or unlock task started through mTasksManager before the login manager
		// is released.
		mTasksManager.cancelAllTasks(true);
		mLoginManager.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// A back press releases the manager here, and the following onDestroy calls destroy again,
		// so destroy must tolerate a second call.
		mLoginManager.destroy();
		super.onBackPressed();
	}
	
	@Override
	public boolean onNotificationReceived(NotificationAction action) {
		// No notifications to handle
		return true;
	}
	
	/* -------------------------------------------------------------- */
	/* CALLBACKS		                                              */
	/* -------------------------------------------------------------- */

	
	@Override
	public void requestAuthentication() {
		// Resets the manager before each new request. This path is used both by the fragment and
		// by onCreate when restoring a locked state.
		mLoginManager.initAuthentication();
		mLoginManager.requestAuthentication();
	}
	

	public void onFacebookAuthCompleted() {
		mFacebookAuthCompleted = true;
	}
	
	@Override
	public void onLuluAuthCompleted(@Nonnull LuluAuthResult result) {
		// A result without an API key is reported as a connection failure, the same result used
		// when a profile cannot be loaded.
		final ApiKey key = result.getApiKey();
		if (key != null) {
			initializeLuluUser(key);
		} else {
			onFailedLogin(LuluAuthResult.NO_CONN_RESULT);
		}
	}
	
	@Override
	public void onSuccessfulLogin() {
		// This should not be called here since the user
		// has to finish initialization to perform an actual login 
	}
	
	@Override
	public void onFailedLogin(@Nonnull LuluAuthResult resultStatus) {
		
		// Notifying the user
		String errorMsg = LoginManager.getFailedMessage(this, resultStatus);
		// Only LULU_ERROR clears this flag, because both of its branches show a dialog instead.
		// FACEBOOK_ERROR and every other type end in a Toast.
		boolean msgToBeDelivered = true;
		
		switch (resultStatus.getResultType()) {
		case FACEBOOK_ERROR:
			// The first Facebook outcome is tracked once per install. doAfterProfileInfoAvailable
			// shares the same flag, so whichever of failure or success comes first is the only one
			// recorded.
			if (!mIntroPreferenceManager.isFBAuthResultTracked()) {
				mIntroPreferenceManager.setFBAuthResultTracked(true);
				/* failed login */
				AccessTracking.trackFBPermissionsDisplayed(getTrackingTool(), false);
			}
			break;
		case LULU_ERROR:
			// A locked user is offered the reactivation dialog
			if (resultStatus.getLuluException() instanceof LuluUserLockedException) {
				msgToBeDelivered = false;
				showLockedUserDialog();
			} else {
				// If we know the error is not related to 
				// Facebook/Pubnub errors, the session shall be invalid
				AuthenticationManager.get().getFacebookManager().logout();
				msgToBeDelivered = false;
				showErrorDialog(errorMsg);
			}
			break;
		default:
			break;
		}

		// Show simple Toast message for specific error codes
		if (msgToBeDelivered) {
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
		}	
	}
	
	/**
	 * Sets up the global environment for the logged user and forwards
	 * the user to the proper main screen.
	 * @param apiKey
	 */
	private void initializeLuluUser(@Nonnull ApiKey apiKey) {
		// Stored before the tasks start because both loader tasks and doAfterProfileInfoAvailable
		// read mApiKey later, on background and main threads.
		mApiKey = apiKey;
		
		// Any gender other than FEMALE, including null, takes the dude path.
		if (apiKey.getGender() == BaseUserProfile.Gender.FEMALE) {
			mTasksManager.addAndExecute(new LoggedGirlInitTask(),
									   null,
									   ContentProxy.ActionType.REFRESH);
		} else {
			mTasksManager.addAndExecute(new LoggedDudeInitTask(),
									   null,
									   ContentProxy.ActionType.REFRESH);
		}
		// Register an observer for notification actions to update Tabs' badges
		NotificationActionsManager.get().registerObserver(ActivityFeedBadgesManager.get());
		// Initialize PUBNUB token from server for this logged in user
		setPubnubAuthToken(apiKey.getGender());
	}

	/**
	 * Requests a PUBNUB Auth token to the server
	 * and finalize the chat initialization when obtained
	 * @param gender
	 */
	private void setPubnubAuthToken(final BaseUserProfile.Gender gender) {
		// On success the token is committed to preferences under PUBNUB_AUTH_TOKEN and applied to
		// the Pubnub instance if one already exists; otherwise only the stored value remains. A
		// failure is only logged, and login goes on without the token.
		GetChatAuthenticationToken tokRequest = new GetChatAuthenticationToken(gender,
				ChatAuthenticationToken.class,
				new Response.Listener<ChatAuthenticationToken>() {
					@Override
					public void onResponse(ChatAuthenticationToken result) {						
						LuluPreferences.get().edit()
								.putString("PUBNUB_AUTH_TOKEN", result.getAuthKey())
								.commit();
						if (LuluApplication.get().getPubnubInstance() != null) {
							LuluApplication.get().getPubnubInstance().setAuthKey(result.getAuthKey());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.log(Log.ERROR, 
								TAG,
								NetworkUtils.getVolleyErrorMessage(error));

					}
				});
		Request<ChatAuthenticationToken> authRequest = LuluRequestQueue.getQueue()
				.add(tokRequest);
		// Tagging with this activity lets the Volley queue cancel the request through cancelAll
		// with the same tag.
		authRequest.setTag(this);
	}
	
	/* -------------------------------------------------------------- */
	/* DIALOG CALLBACKS		                                              */
	/* -------------------------------------------------------------- */
	
	
	@Override
	public void onPositiveClick(LuluAlertDialogFragment dialog) {
		// Only the locked-user dialog reacts; the error dialog's OK button needs no extra
		// handling.
		if (GUY_LOCKED_DIALOG.equals(dialog.getTag())) {
			// Set before the unlock starts; the dude preloader later receives it.
			mIsReactivation = true;
			// Show the authentication progress
			Intent i = new Intent("com.obreren.android.action.auth.ACTION_AUTH_SHOW_PROGRESS");
			// Sent synchronously, so receivers show progress before the unlock task is queued.
			LocalBroadcastManager.getInstance(this).sendBroadcastSync(i);
			// Start the re-activation of the account
			mTasksManager.addAndExecute(new UnlockUserAsyncTask(), null);
		}  
	}

	@Override
	public void onNegativeClick(LuluAlertDialogFragment dialog) {
		super.onNegativeClick(dialog);
		// Declining reactivation, whether by button here or by cancelling in onDialogCancel, logs
		// out of Facebook.
		if (GUY_LOCKED_DIALOG.equals(dialog.getTag())) {
			AuthenticationManager.get().getFacebookManager().logout();
		} else if (FB_CHECK_FAILED_DIALOG.equals(dialog.getTag())) {
		}
	}
	
	@Override
	public void onDialogCancel(String dialogFragmentTag) {
		super.onDialogCancel(dialogFragmentTag);
		if (GUY_LOCKED_DIALOG.equals(dialogFragmentTag)) {
			AuthenticationManager.get().getFacebookManager().logout();
		}
	}
	
	private void showLockedUserDialog() {
		// Skipped while finishing. State loss is allowed because login results can arrive after
		// the instance state was saved.
		if (!isFinishing()) {
			LuluAlertDialogFragment dialog = LuluAlertDialogFragment.newInstance(
					getString(R.string.user_locked_error_title),
					getString(R.string.user_locked_error_msg),
					"", 
					"",
					-1);
			mFragmentManager.beginTransaction().add(dialog, GUY_LOCKED_DIALOG)
				.commitAllowingStateLoss();
		}
	}
	
	private void showErrorDialog(String errorMsg) {
		if (!isFinishing()) {
			// Carries the Facebook-check tag even though it shows any LULU_ERROR message other
			// than a locked user.
			LuluAlertDialogFragment dialog = LuluAlertDialogFragment.newInstance(
					"",
					errorMsg,
					getString(R.string.dude_score_button_ok),
					null,
					-1);
			mFragmentManager.beginTransaction().add(dialog, FB_CHECK_FAILED_DIALOG)
				.commitAllowingStateLoss();
		}
	}
	
	/* -------------------------------------------------------------- */
	/* PRIVATE METHODS		                                          */
	/* -------------------------------------------------------------- */
	
	private void registerMixpanelPush() {
		// The background step reads the cached registration ID and registers with GCM only when
		// none is stored, committing the new ID. If registration throws IOException, it logs the
		// error and returns null, and that null is still passed to registerMixPanelPush on the
		// main thread.
		new ParallelAsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				String regid = LuluPreferences.get().getString("GCM_REGISTRATION_ID", null);
				if (regid == null) {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(
							getApplicationContext());
					String senderId = "YOUR_GCM_SENDER_ID";
					try {
						// Get the registration ID from Google Service
						regid = gcm.register(senderId);
						LuluPreferences.get().edit().putString("GCM_REGISTRATION_ID", regid).commit();
			        	// Pubnub is initialized here only after a fresh registration, not when an
			        	// ID was already cached.
			        	LuluApplication app = LuluApplication.get();
			        	app.initPubnub();
			        	
					} catch (IOException ex) {
						LogUtils.logException(TAG, "Error when trying ot get the GCM registration ID", ex);
					}
				}
				return regid;
			}
			
			@Override
			protected void onPostExecute(String regid) {
				getTrackingTool().registerMixPanelPush(regid);
			}
			
		}.parallelExec();	
	}
	
	/**
	 * Performs operations after the logged in user profile was successfully loaded, if the
	 * base user profile was set and the gender was discovered.
	 * @param gender 
	 * @param id		User ID
	 */
	private void doAfterProfileInfoAvailable(BaseUserProfile.Gender gender, String id) {
		// Runs on the main thread from both loader tasks once a profile exists, before any
		// redirect.
		UrbanAirshipUtils.enableUAPush(gender, id);
		registerMixpanelPush();
		
		if (!mIntroPreferenceManager.isFBAuthResultTracked()) {
			mIntroPreferenceManager.setFBAuthResultTracked(true); 
			AccessTracking.trackFBPermissionsDisplayed(getTrackingTool(), true); //successful login
		}
		// Reads the key stored by initializeLuluUser, so registration completion is tracked once
		// per successful login of a new user.
		if (mApiKey.isNewUser()) {
			AccessTracking.trackRegistrationComplete(getTrackingTool());
		}
	}
	
	/**
	 * Responsible for unlocking locked accounts.
	 * Initializes lulu user and redirects to the proper main screen.
	 *
	 */
	private class UnlockUserAsyncTask extends LuluAsyncTask<Void, ApiKey>{

		/**
		 * Runs the unlock off the main thread. A null key means it failed, and the Facebook logout
		 * happens here in the background as well.
		 */
		@Override
		protected ApiKey doInBackground(LuluActivity... params) {
			// unlock blacklisted user and send initUser if apiKey != null
            ApiKey apiKey = AuthenticationManager.get().unblacklistUser();
            
            if (apiKey == null) {
            	AuthenticationManager.get().getFacebookManager().logout();
            }
            return apiKey;
		}
		
		@Override
		protected void onPostExecute(@CheckForNull ApiKey result) {
			// On failure the login screen is restarted from LoginManager's intent and this
			// instance finishes. On success, initialization runs again with mIsReactivation
			// already true.
			if (result == null) {
				// reload the login screen
				startActivity(LoginManager.getLoginActivityIntent());
				finish();
			} else {
				initializeLuluUser(result);
			}
		}		
	}
	
	/**
	 * Asynchronously loads the current dude user profile, initializes the dude session
	 * and redirects the user to the proper main screen.
	 *
	 */
	private class LoggedDudeInitTask extends CurrentDudeUserLoaderTask {
		@Override
		protected CurrentDudeUser doInBackground(LuluActivity... params) {
			// The profile is loaded by the base task. publishProgress makes onProgressUpdate start
			// the preloader on the main thread while this thread sleeps: 2500 ms for a new user,
			// PRELOAD_WAIT (500 ms) otherwise. An interrupt ends the wait early, and the profile
			// is still returned.
			CurrentDudeUser profile = super.doInBackground(params);
			
			// Waiting for more data to be processed
			if (profile != null) {
				publishProgress();
				try {
					if (mApiKey.isNewUser()) {
						LogUtils.log(Log.INFO, TAG, "Fresh user: waiting for preloader");
						Thread.sleep(2500);
					} else {
						Thread.sleep(PRELOAD_WAIT);
					}
				} catch (InterruptedException e) {
					// Do nothing
				}
			}
			return profile;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			// We have the user profile info, now preload swipe data  
			final LuluDudePreloaderTask preloaderTask  = new LuluDudePreloaderTask(
					mApiKey.isNewUser(), mIsReactivation);
			// The preloader is not awaited; the sleep above is the only head start it gets before
			// redirection.
			preloaderTask.luluExec(null);
		}

		@Override
		protected void onPostExecute(@CheckForNull CurrentDudeUser profile) {
			if (profile != null) {
				LoginActivity.this.doAfterProfileInfoAvailable(profile.getGender(), profile.getId());
				Intent i = null;
				// Reconciliation is checked first. For example, a new user who must reconcile goes
				// to PhoneInputActivity and never sees the walkthrough.
				if (mApiKey.getMustReconcile()) {
					i = new Intent(LoginActivity.this, PhoneInputActivity.class);
				} else if (mApiKey.isNewUser()) {
					LogUtils.log(Log.WARN, TAG, "Dude fresh user. Redirect Walkthrough screens");
					i = new Intent(LoginActivity.this, WalkThroughActivity.class);
					i.putExtra(WalkThroughActivity.GENDER, BaseUserProfile.Gender.MALE);
				} else {
					i = LuluDudeMainActivity.getMainActivityIntent(LoginActivity.this, true);
				}
				LoginActivity.this.startActivity(i);
				LoginActivity.this.finish();
			} else {
				// A failed profile load leaves the user on this screen with the connection-failure
				// message.
				onFailedLogin(LuluAuthResult.NO_CONN_RESULT);
			}
		}
	}
	
	/**
	 * Asynchronously loads the current girl user profile, initializes the girl session
	 * and redirects the user to the proper main screen.
	 *
	 */
	private class LoggedGirlInitTask extends CurrentGirlUserLoaderTask {
		@Override
		protected CurrentGirlUser doInBackground(LuluActivity... params) {
			// Same flow as the dude task, but a new user waits 3000 ms.
			CurrentGirlUser profile = super.doInBackground(params);
			
			// Waiting for more data to be processed
			if (profile != null) {
				publishProgress();
				try {
					if (mApiKey.isNewUser()) {
						LogUtils.log(Log.INFO, TAG, "Fresh user: waiting for preloader");
						Thread.sleep(3000);
					} else {
						Thread.sleep(PRELOAD_WAIT);
					}
				} catch (InterruptedException e) {
					// Do nothing
				}
			}
			return profile;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			// We have the user profile info, now preload swipe data  
			final LuluGirlPreloaderTask preloaderTask  = new LuluGirlPreloaderTask(
					mApiKey.isNewUser());
			preloaderTask.luluExec(null);
		}

		@Override
		protected void onPostExecute(@CheckForNull CurrentGirlUser profile) {
			if (profile != null) {
				LoginActivity.this.doAfterProfileInfoAvailable(profile.getGender(), profile.getId());
				Intent i = null;
				// Same routing order as the dude task; the unbraced else below covers only the
				// main-activity intent.
				if (mApiKey.getMustReconcile()) {
					i = new Intent(LoginActivity.this, PhoneInputActivity.class);
				} else  if (mApiKey.isNewUser()) {
					LogUtils.log(Log.WARN, TAG, "Girl fresh user. Redirect Walkthrough screens");
					i = new Intent(LoginActivity.this, WalkThroughActivity.class);
					i.putExtra(WalkThroughActivity.GENDER, BaseUserProfile.Gender.FEMALE);
				} else 
				i = LuluGirlMainActivity.getMainActivityIntent(LoginActivity.this,
								true);
				
				LoginActivity.this.startActivity(i);
				LoginActivity.this.finish();
			} else {
				onFailedLogin(LuluAuthResult.NO_CONN_RESULT);
			}
		}
	}
}
