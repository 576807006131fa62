/*
 * Ties a LoginManager, usage tracking and search-result navigation to the Android activity
 * lifecycle. The login manager is created in onCreate, and its auth-locked flag survives
 * recreation through the saved-state bundle. It is destroyed on back press and in onDestroy.
 * Authentication reaches requestAuthentication directly or, from any thread, through
 * postRequestAuthentication, and the login callbacks close the progress dialog. Tracking starts in
 * every onStart and stops only when the application is not in the foreground. Search records
 * either open a profile directly or first add the local contact through a background service.
 */
package com.obreren.android.client.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.user.CurrentUserModel;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.authentication.LoginManager;
import com.obreren.android.authentication.LuluAuthResult;
import com.obreren.android.authentication.LuluAuthenticationInterface;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.notifications.LuluNotificationsManager;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.users.ContactModel;
import com.obreren.android.search.LuluContactSearchableRecord;
import com.obreren.android.search.SearchableRecord;
import com.obreren.android.services.AddContactToLuluService;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;

import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Base class for all Lulu's activities. Provides access to the main
 * {@link ContentManager} and other global utility managers, such as the
 * {@link LuluNotificationsManager}.
 */
public abstract class LuluActivity extends LuluBaseActivity implements LuluActivityUtilsWrapper,
		LuluNotificationsManager.NotificationReceiver, LuluAuthenticationInterface {

	private static final String STATE_AUTH_LOCKED = "auth_locked";
	
	private LoginManager mLoginManager;

	/**
	 * The login manager is created here because onRestoreInstanceState, which Android calls after
	 * onCreate and onStart, writes the saved lock state into it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Login manager instantiation
		mLoginManager = new LoginManager(this, this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A true flag means authentication was running when the activity was recreated, so the
		// progress dialog is shown again and the login flow restarts; a missing key reads as
		// false.
		final boolean authLocked = savedInstanceState.getBoolean(STATE_AUTH_LOCKED);
		mLoginManager.setAuthLocked(authLocked);
		if (authLocked) {

			addLoginProgressDialog();
			// resume the authentication that was in progress
			mLoginManager.initAuthentication();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_AUTH_LOCKED, mLoginManager.isAuthLocked());
	}

	@Override
	protected void onStart() {
		super.onStart();

		startTracking();
	}

	@Override
	protected void onStop() {
		// Tracking is stopped only when the application reports it is not in the foreground;
		// otherwise it keeps running while another activity takes over.
		if (!LuluApplication.get().isApplicationOnForeground()) {
			getTrackingTool().stopTracking();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mLoginManager.destroy();
		
		super.onDestroy();
	}

	@Override
	@OverridingMethodsMustInvokeSuper
	public void requestAuthentication() {
		// The lock keeps a second login from starting while one is running, so requests made while
		// locked are ignored.
		if (!mLoginManager.isAuthLocked()) {
			mLoginManager.initAuthentication();
			
			mLoginManager.requestAuthentication();
		}
	}

	@Override
	public final void postRequestAuthentication() {
		// Moves the request onto the UI thread and drops it if the activity is finishing by the
		// time it runs.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing())
					requestAuthentication();
			}
		});
	}

	@Override
	@OverridingMethodsMustInvokeSuper
	public void onFailedLogin(LuluAuthResult result) {
		hideProgressDialog(true);
		Toast.makeText(this, LoginManager.getFailedMessage(LuluActivity.this, result), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	@OverridingMethodsMustInvokeSuper
	public void onLuluAuthCompleted(LuluAuthResult result) {
		hideProgressDialog(true);
	}
	
	@Override
	public void onBackPressed() {
		// Releases the login manager before the default back handling, which may finish the
		// activity.
		mLoginManager.destroy();
		super.onBackPressed();
	}

	private void addLoginProgressDialog() {
		if (!isFinishing())
			setProgressDialog(getString(R.string.progress_wait_login), true);
	}

	private void startTracking() {
		LuluTrackingTool trackingTool = getTrackingTool();
		if (trackingTool.isTrackingEnabled()) {
			// Tracking starts only when it is enabled and a profile is loaded; the locality is
			// passed through exactly as the proxy returns it.
			MyProfileProxy myProfileProxy = (MyProfileProxy) getContent(ContentManager.Content.MY_PROFILE);
			CurrentUserModel profile = myProfileProxy.getMyProfile();
			String userLocality = myProfileProxy.getUserLocality();
			if (profile != null) {
				trackingTool.startTracking(userLocality, profile, false);
			}
		}
	}
	
	private void gotoGuyProfile(String id) {
		Intent intent = new Intent(this, GuyProfileActivity.class);
		// The target activity reads these two extras to learn where it was opened from and which
		// profile to show.
		intent.putExtra("com.obreren.android.wikidate.entry_point", "Search");
		intent.putExtra("com.obreren.android.wikidate.guy_id", id);
		startActivity(intent);
	}
	
	public void startActivityForSearchableRecord(SearchableRecord record) {
		// A record that is not on Lulu is treated as a LuluContactSearchableRecord; any other type
		// fails the cast.
		if (record.isOnLulu()) {
			gotoGuyProfile(record.getLuluId());
		} else {
			ContactModel contact = ((LuluContactSearchableRecord) record).getLocalContact();
			// The receiver's Handler is bound to the looper of the calling thread, and results are
			// delivered there. On RESULT_OK the bundle must hold the created GuyProfile under
			// "guy_profile", and its id opens that profile.
			ResultReceiver receiver = new ResultReceiver(new Handler()) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					if(resultCode == Activity.RESULT_OK) {
						GuyProfile createdGuy = (GuyProfile) resultData.getSerializable("guy_profile");
						gotoGuyProfile(createdGuy.getId());
					} else {
						// Shows the service's "error_message" when the bundle has one, and
						// otherwise the generic connection-unavailable text.
						Toast.makeText(
								LuluActivity.this, 
								resultData.getString("error_message", getString(R.string.error_connection_unavailable)),  
								Toast.LENGTH_SHORT).
							show();
					}
				}
			};

			AddContactToLuluService.startAdd(
					contact.getId(), 
					contact.getFirstName(), 
					contact.getLastName(),
					contact.getPhoneNumber(), 
					contact.getPhotoUri(), 
					contact.getEmail(), 
					false, 
					receiver);
		}
	}
}
