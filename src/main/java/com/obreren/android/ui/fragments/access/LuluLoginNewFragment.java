/*
 * Shows the sign-in screen without background media: a login button, links to the privacy and
 * terms pages, and a loading overlay that follows authentication progress from local broadcasts.
 * On first creation the lock and loading text come from the newInstance arguments, and on
 * recreation from the saved state, where the lock is derived from whether the login button is
 * disabled. A receiver registered in onViewCreated and removed in onDestroyView feeds
 * setLoadingProgress, setLoginButtonEnabled and setLoadingText. The login click uses the same
 * helpers to lock the screen before asking the host activity to authenticate.
 */
package com.obreren.android.ui.fragments.access;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreren.android.IntroPreferenceManager;
import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationAbstractReceiver;
import com.obreren.android.authentication.AuthenticationActivityReceiver;
import com.obreren.android.authentication.LuluAuthenticationInterface;
import com.obreren.android.client.tracking.AccessTracking;
import com.obreren.android.client.ui.activities.about.FlatpageActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;

import javax.annotation.Nonnull;

public final class LuluLoginNewFragment extends LuluFragment implements View.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = LuluLoginNewFragment.class.getSimpleName();
	
	private static final String STATE_LOADING_TEXT = "loading_text";
	/**
	 * One key for both the factory arguments and the saved state, read by onCreateView from
	 * whichever bundle applies.
	 */
	public static final String STATE_AUTH_LOCKED = "auth_locked";
	public static final String STATE_FB_AUTH_COMPLETED = "fb_auth_completed";
	
	/**
	 * Added to the receiver's filter, so any local broadcast with these actions shows or hides the
	 * overlay and toggles the login button.
	 */
	public static final String ACTION_AUTH_SHOW_PROGRESS =
			"com.obreren.android.action.auth.ACTION_AUTH_SHOW_PROGRESS";
	public static final String ACTION_AUTH_HIDE_PROGRESS =
			"com.obreren.android.action.auth.ACTION_HIDE_PROGRESS";
	
	private TextView mPrivacyButton;
	private TextView mTermsButton;
	private Button mLoginButton;
	private RelativeLayout mLoginContainer;
	private ProgressBar mLoadingProgress;
	private TextView mLoadingText;
	
	/**
	 * Receives events once the Facebook Authentication takes place.
	 */
	private final AuthenticationAbstractReceiver mAuthUIReceiver = new AuthenticationAbstractReceiver() {
		
		@Override
		public void onAuthActionReceive(@Nonnull final Intent intent) {
			// FB_AUTH_COMPLETED only updates the text. Failure or HIDE_PROGRESS unlocks the
			// screen, and SHOW_PROGRESS locks it. Success and unknown actions change nothing.
			final String action = intent.getAction();
			
			if ("com.obreren.android.action.auth.ACTION_FB_AUTH_COMPLETED".equals(action)) {
				setLoadingText(R.string.progress_wait_login);
			} else if (
					"com.obreren.android.action.auth.ACTION_AUTH_FAILED".equals(action) ||
					ACTION_AUTH_HIDE_PROGRESS.equals(action)) {
				setLoadingProgress(false);
				setLoginButtonEnabled(true);
			} else if (!"com.obreren.android.action.auth.ACTION_AUTH_SUCCESS".equals(action)) {
				if (ACTION_AUTH_SHOW_PROGRESS.equals(action)) {
					setLoadingProgress(true);
					setLoginButtonEnabled(false);
				}
			}
		}
	};
	
	/**
	 * Creates a new instance of {@link LuluLoginNewFragment}
	 * @param authLocked - true to lock the auth process, otherwise false
	 * @param fb_auth_completed - true if the Facebook auth process completed, otherwise false
	 * @return a new instance of {@link LuluLoginNewFragment}
	 */
	public static LuluLoginNewFragment newInstance(final boolean authLocked, final boolean fb_auth_completed) {
		
		final LuluLoginNewFragment login = new LuluLoginNewFragment();
		final Bundle arguments = new Bundle();
		
		arguments.putBoolean(STATE_AUTH_LOCKED, authLocked);		
		arguments.putBoolean(STATE_FB_AUTH_COMPLETED, fb_auth_completed);		
		
		login.setArguments(arguments);
		return login;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.access_login_new_fragment, container, false);
		
		mLoginContainer = (RelativeLayout) view.findViewById(R.id.loginContainer);
		mLoadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgress);
		mLoadingText = (TextView) view.findViewById(R.id.loadingText);
		mLoginButton = (Button) view.findViewById(R.id.loginButton);
		mPrivacyButton = (TextView) view.findViewById(R.id.privacyButton);
		mTermsButton = (TextView) view.findViewById(R.id.termsButton);
		
		//loading text and auth locked flag are saved even if the login button was enabled
		boolean authLocked = false;
		CharSequence loadingText = null;
		
		// A restored state overrides the arguments so recreation keeps the last shown lock and
		// text.
		if (savedInstanceState != null) {
			authLocked = savedInstanceState.getBoolean(STATE_AUTH_LOCKED, false);
			loadingText = savedInstanceState.getCharSequence(STATE_LOADING_TEXT);
		} else {
			
			final Bundle arguments = getArguments();			
			if (arguments != null) {
				
				authLocked = arguments.getBoolean(STATE_AUTH_LOCKED, false);
				
				// For example, newInstance(true, true) opens locked with progress_wait_login,
				// newInstance(true, false) opens locked with the layout's text, and
				// newInstance(false, true) opens unlocked.
				if (authLocked) {
					if (arguments.getBoolean(STATE_FB_AUTH_COMPLETED, false)) {
						loadingText = getString(R.string.progress_wait_login);
					}
				}
			}
		}
		
		// Sets locked flag
		setLoadingProgress(authLocked);
		mLoginButton.setEnabled(!authLocked);
		
		if (loadingText != null) {
			mLoadingText.setText(loadingText);
		}
		
		return view;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Extends the authentication filter with the progress actions; each registration here is
		// paired with the unregister in onDestroyView.
		final IntentFilter authFilter = AuthenticationActivityReceiver.getFilter();
		authFilter.addAction(ACTION_AUTH_SHOW_PROGRESS);
		authFilter.addAction(ACTION_AUTH_HIDE_PROGRESS);
		
		final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(mAuthUIReceiver, authFilter);
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final CharSequence privacyPolicyString = getString(R.string.privacy_policy_short);
		mPrivacyButton.setText(privacyPolicyString);
		
		final CharSequence termsOfServiceString = getString(R.string.terms_of_service_short);
		mTermsButton.setText(termsOfServiceString);
		
		// onClick tells these views apart by reference.
		mLoginButton.setOnClickListener(this);
		mPrivacyButton.setOnClickListener(this);
		mTermsButton.setOnClickListener(this);
	}
	
	@Override
	public void onDestroyView() {
		final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Stops broadcasts before the views are discarded, since the helpers keep their
		// references.
		broadcastManager.unregisterReceiver(mAuthUIReceiver);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		
		// Skipped when no view exists; the next onCreateView then restores as unlocked with no
		// text.
		if (mLoadingText != null) {
			outState.putCharSequence(STATE_LOADING_TEXT, mLoadingText.getText());
		}
		
		if (mLoginButton != null) {
			// Locked if the login button is disabled
			outState.putBoolean(STATE_AUTH_LOCKED, !mLoginButton.isEnabled());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(final View v) {
		
		final FragmentActivity activity = getActivity();
		
		if (v == mLoginButton) {
			// disable the button for avoid multiple clicks
			mLoginButton.setEnabled(false);
			mLoadingText.setText(R.string.progress_wait_fb);
			// The lock stays until a broadcast unlocks it. The host activity must implement
			// LuluAuthenticationInterface for the cast below.
			setLoadingProgress(true);
			((LuluAuthenticationInterface) activity).requestAuthentication();
			
			final IntroPreferenceManager preferenceManger =
					new IntroPreferenceManager(getActivity());
			// The stored pressed flag limits tracking to one event per preference, surviving new
			// fragment instances.
			if (!preferenceManger.isLoginButtonPressed()) {
				AccessTracking.trackConnectWithFacebook(getTrackingTool());
				preferenceManger.setLoginButtonPressed(true);
			}
			
		} else if (v == mPrivacyButton) {
			final Intent intent = new Intent(activity, FlatpageActivity.class);
			intent.putExtra("com.obreren.android.flatpages.menu_enabled", false);
			intent.putExtra("com.obreren.android.flatpages.id", "privacy-policy");
			intent.putExtra("com.obreren.android.flatpages.title", getString(R.string.privacy_policy));
			intent.putExtra("com.obreren.android.client.ui.activities.extra_gender", BaseUserProfile.Gender.FEMALE);
			startActivity(intent);
			
		} else if (v == mTermsButton) {
			// The terms page gets the id, title and gender extras only.
			final Intent intent = new Intent(activity, FlatpageActivity.class);
			intent.putExtra("com.obreren.android.flatpages.id", "terms-and-conditions");
			intent.putExtra("com.obreren.android.flatpages.title", getString(R.string.terms_of_service));
			intent.putExtra("com.obreren.android.client.ui.activities.extra_gender", BaseUserProfile.Gender.FEMALE);
			startActivity(intent);
		}
	}
	
	/**
	 * Only the overlay pieces toggle, and INVISIBLE keeps their space. Before onCreateView the
	 * views are null and the call does nothing.
	 */
	public void setLoadingProgress(final boolean show) {
		
		if (mLoadingProgress != null && mLoadingText != null) {
			if (show) {
				mLoginContainer.setVisibility(View.VISIBLE);
				mLoadingProgress.setVisibility(View.VISIBLE);
				mLoadingText.setVisibility(View.VISIBLE);
			}else{
				mLoginContainer.setVisibility(View.INVISIBLE);
				mLoadingProgress.setVisibility(View.INVISIBLE);
				mLoadingText.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * No-op until the button has been looked up.
	 */
	public void setLoginButtonEnabled(final boolean enabled) {
		
		if (mLoginButton != null) {
			mLoginButton.setEnabled(enabled);
		}
	}

	/**
	 * Expects a string resource id, such as progress_wait_login.
	 */
	public void setLoadingText(final int id) {
		
		if (mLoadingText != null) {
			mLoadingText.setText(id);
		}
	}
}
