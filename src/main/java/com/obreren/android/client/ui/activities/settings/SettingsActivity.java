package com.obreren.android.client.ui.activities.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.CurrentUserModel;
import com.obreren.android.authentication.LoginManager;
import com.obreren.android.authentication.LogoutActivity;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluPreferenceActivity;

import javax.annotation.Nonnull;

/**
 * Common abstract activity for Obreren settings.
 * Concrete classes define the preferences actually used.
 *
 */
public abstract class SettingsActivity extends LuluPreferenceActivity 
implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Url of the licenses page in the internal assets
	 */
	public static final String LICENSES_PAGE = "file:///android_asset/licenses.html";
	
	/**
	 * Set by any SharedPreferences change while the activity is resumed; cleared in onCreate and
	 * when a logout or deactivation starts.
	 */
	protected boolean hasAnyPropertyChanged;
	protected Button mLogoutButton;
	
	private CurrentUserModel profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.settings);
						
		// Assume nothing changed
		hasAnyPropertyChanged = false;

		// Get the user's profile info
		MyProfileProxy proxy = (MyProfileProxy) LuluApplication.get()
				.getContent(ContentManager.Content.MY_PROFILE);
		profile = proxy.getMyProfile();
		
		// Setup the footer (with logout button)
		setupFooter();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Since preferences are in SharedPreferences, we register a "preference
		// changed" listener.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
        // The listener is active only between onResume and onPause, so changes made while paused
        // don't set hasAnyPropertyChanged.
        super.onPause();
		getPreferenceManager()
				.getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		final LuluApplication application = LuluApplication.get();
		
		// Flow: a confirmed logout leads to a logout started with LogoutActivity.REQUEST_LOGOUT; a
		// confirmed deactivation leads to a deactivation started with LogoutActivity.REQUEST_DEACTIVATE.
		switch (requestCode) {
			case LogoutConfirmationActivity.REQUEST_LOGOUT_CONFIRMATION:
				if (resultCode == RESULT_OK) {
					// User confirmed
					
					// Start logout activity
					startLogoutActivity(false /*isDeactivation*/);
				}
				break;
				
			case DeactivateAccountActivity.REQUEST_DEACTIVATE:
				if (resultCode == RESULT_OK) {
					// User confirmed deactivation
					
					// Track guys deactivation
					if (getCurrentUserGender() == BaseUserProfile.Gender.MALE) {
						// Male deactivations get this event in addition to the one
						// DeactivateAccountActivity records on confirmation.
						LuluTrackingEvent.createEvent("Guys: Deactivation")
								.prepare(false /*trackScreen*/);
					}
					
					// Start deactivation activity
					startLogoutActivity(true /*isDeactivation*/);
				}
				break;
				
			// The deactivation and the logout started by startLogoutActivity. Only
			// RESULT_LOGGED_OUT counts as done; any other code, including RESULT_CANCELED, re-enables the
			// button and shows an error.
			case LogoutActivity.REQUEST_DEACTIVATE:
			case LogoutActivity.REQUEST_LOGOUT:
				// Response from logout/deactivation activity
				if (resultCode == LogoutActivity.RESULT_LOGGED_OUT) {
					// Proceed with the logout
					Intent localIntent = new Intent(
							"com.obreren.android.action.ACTION_LOGOUT_FINISH");
					// The logout broadcast goes out before the login screen starts.
					LocalBroadcastManager.getInstance(this)
							.sendBroadcast(localIntent);
					
					// Start the login activity
					final Intent intent = LoginManager.getLoginRegisterActivityIntent();
					startActivity(intent);
					// Finishing keeps Back from returning to settings after logout.
					finish();
				} else {
					// Logout failed
					if (mLogoutButton != null) {
						// Enable the button again so that user
						// can re-try the operation
						mLogoutButton.setEnabled(true);
					}
					Toast.makeText(application,
							R.string.error_cant_logout, Toast.LENGTH_LONG).show();
				}
				break;
	
			default:
				// Nothing to do
				break;
		}
	}

	/**
	 * Menu handling
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
    		// Up finishes this activity rather than navigating to a parent.
    		case android.R.id.home:
    			finish();
    			consumed = true;
    			break;
    		default:
    			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}
	
	/*
	 * LISTENER METHODS	
	 */
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		hasAnyPropertyChanged = true;
	}
	
	/**
	 * Starts the logout/deactivation activity.
	 * 
	 * @param isDeactivation - Whether the activity to start is the deactivation one
	 * or the logout one
	 */
	protected void startLogoutActivity(boolean isDeactivation) {
		// The button stays disabled until a 998/999 result other than 401 re-enables it.
		if (mLogoutButton != null) {
			// Prevent a second logout request
			mLogoutButton.setEnabled(false);
		}
		
		// Reset the changed flag
		hasAnyPropertyChanged = false;
		
		if (isDeactivation) {
			final Intent intent = new Intent(
					"com.obreren.android.action.authentication.DEACTIVATE");
			startActivityForResult(intent, LogoutActivity.REQUEST_DEACTIVATE);
		} else {
			final Intent intent = new Intent(
					"com.obreren.android.action.authentication.LOGOUT");
			startActivityForResult(intent, LogoutActivity.REQUEST_LOGOUT);
		}
	}
	
	/**
	 * Starts the {@link DeactivateAccountActivity}
	 */
	protected void startDeactivateActivity() {
		Intent intent = new Intent(this, DeactivateAccountActivity.class);
		// Same gender extra key as the logout confirmation intent in setupFooter.
		intent.putExtra("com.obreren.android.client.ui.activities.extra_gender",
				getCurrentUserGender());
		startActivityForResult(intent, DeactivateAccountActivity.REQUEST_DEACTIVATE);
	}
	
	/**
	 * Sets up the footer
	 */
	protected void setupFooter() {
		final ListView listView = getListView();
		
		ViewGroup footer = (ViewGroup) getLayoutInflater()
				.inflate(R.layout.settings_footer, null);
		
		listView.addFooterView(footer);

		// Fix padding
		listView.setPadding(0, 0, 0, 0);
		
		// Setup logout button
		mLogoutButton = (Button) footer.findViewById(R.id.logout_button);
		
		mLogoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start the logout confirmation activity
				Intent intent = new Intent(SettingsActivity.this,
						LogoutConfirmationActivity.class);
				intent.putExtra("com.obreren.android.client.ui.activities.extra_gender",
						getCurrentUserGender());
				SettingsActivity.this.startActivityForResult(intent,
						LogoutConfirmationActivity.REQUEST_LOGOUT_CONFIRMATION);
			}
		});
		
		// Setup the deactivate text in footer
		final TextView deactivateText = (TextView) footer
				.findViewById(R.id.deactivate_text);
		final String text = getString(R.string.settings_deactivate_account_underline);
		// The string resource holds HTML markup, which is rendered here.
		deactivateText.setText(Html.fromHtml(text));
		deactivateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDeactivateActivity();
			}
		});
	}
	
	/**
	 * Hides a preference
	 * @param prefKey The key of the preference
	 */
	public void hidePreference(String prefKey) {
		// Any exception is printed and ignored, leaving the preference screen as it was.
		try {
			getPreferenceScreen().removePreference(
					findPreference(prefKey));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ABSTRACT METHODS

	/**
	 * Gets the current user gender.
	 * @return - The gender.
	 */
	@Nonnull
	protected abstract BaseUserProfile.Gender getCurrentUserGender();
	
}
