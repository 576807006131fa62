/*
 * Shows the sign-in screen: a looping background video, or a still photo when video can't play,
 * plus a login button and links to the privacy and terms pages. The loading overlay follows
 * authentication progress sent as local broadcasts. On first creation the lock state and loading
 * text come from the newInstance arguments; after that they come from the saved state, where the
 * lock is read back from whether the login button is disabled. A receiver registered in
 * onViewCreated and removed in onDestroyView drives setLoadingProgress, setLoginButtonEnabled and
 * setLoadingText, the same helpers the login click uses. Video runs from surface creation to a
 * synchronous prepare to onPrepared, which sizes the surface and starts looping; any failure
 * switches to the photo.
 */
package com.obreren.android.ui.fragments.access;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.IntroPreferenceManager;
import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationAbstractReceiver;
import com.obreren.android.authentication.AuthenticationActivityReceiver;
import com.obreren.android.authentication.LuluAuthenticationInterface;
import com.obreren.android.client.tracking.AccessTracking;
import com.obreren.android.client.ui.activities.about.FlatpageActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;

import java.io.IOException;

import javax.annotation.Nonnull;

public final class LuluLoginFragment extends LuluFragment implements View.OnClickListener {
	
	private static final String TAG = LuluLoginFragment.class.getSimpleName();
	
	private static final String STATE_LOADING_TEXT = "loading_text";
	/**
	 * Serves as both the newInstance argument key and the saved-state key, so onCreateView reads
	 * the same name from whichever bundle it uses.
	 */
	public static final String STATE_AUTH_LOCKED = "auth_locked";
	public static final String STATE_FB_AUTH_COMPLETED = "fb_auth_completed";
	
	/**
	 * Extra actions added to the receiver's filter in onViewCreated. A local broadcast with either
	 * one shows or hides the loading overlay and toggles the login button.
	 */
	public static final String ACTION_AUTH_SHOW_PROGRESS =
			"com.obreren.android.action.auth.ACTION_AUTH_SHOW_PROGRESS";
	public static final String ACTION_AUTH_HIDE_PROGRESS =
			"com.obreren.android.action.auth.ACTION_HIDE_PROGRESS";
	
	private TextView mPrivacyButton;
	private TextView mTermsButton;
	private Button mLoginButton;
	private RelativeLayout mLoginContainer;
	private LinearLayout mMainContentLayout;
	private ProgressBar mLoadingProgress;
	private TextView mLoadingText;
	
	/**
	 * Created only by setupVideo. It stays null when the photo is used from the start, and is
	 * released and nulled in onDestroyView, so every use must check for null.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Set and cleared by the surface callback; onStart reads it so playback resumes only while a
	 * surface exists.
	 */
	private boolean mIsSurfaceCreated = false;
	private ImageView mLoginBackgroundImage;
	private SurfaceView mSurfaceView;
	
	/**
	 * Receives events once the Facebook Authentication takes place.
	 */
	private final AuthenticationAbstractReceiver mAuthUIReceiver = new AuthenticationAbstractReceiver() {
		
		@Override
		public void onAuthActionReceive(@Nonnull final Intent intent) {
			// The FB_AUTH_COMPLETED action only swaps the loading text. Failure or HIDE_PROGRESS
			// restores the content and re-enables the button. SHOW_PROGRESS locks both. Success
			// and any other action leave the screen as it is.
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
	 * Creates a new instance of {@link LuluLoginFragment}
	 * @param authLocked - true to lock the auth process, otherwise false
	 * @param fb_auth_completed - true if the Facebook auth process completed, otherwise false
	 * @return a new instance of {@link LuluLoginFragment}
	 */
	public static LuluLoginFragment newInstance(final boolean authLocked, final boolean fb_auth_completed) {
		
		final LuluLoginFragment login = new LuluLoginFragment();
		final Bundle arguments = new Bundle();
		
		arguments.putBoolean(STATE_AUTH_LOCKED, authLocked);		
		arguments.putBoolean(STATE_FB_AUTH_COMPLETED, fb_auth_completed);		
		
		login.setArguments(arguments);
		return login;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.access_login_fragment, container, false);

		mMainContentLayout = (LinearLayout) view.findViewById(R.id.logo_and_buttons_layout);
		mLoginContainer = (RelativeLayout) view.findViewById(R.id.loginContainer);
		mLoadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgress);
		mLoadingText = (TextView) view.findViewById(R.id.loadingText);
		mLoginButton = (Button) view.findViewById(R.id.loginButton);
		mPrivacyButton = (TextView) view.findViewById(R.id.privacyButton);
		mTermsButton = (TextView) view.findViewById(R.id.termsButton);
		mLoginBackgroundImage = (ImageView) view.findViewById(R.id.login_background_img);
		mSurfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
		
		// we play the video according to the api level
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setupVideo();
		}else {
			swapVideoForPhoto();
		}
		
		//loading text and auth locked flag are saved even if the login button was enabled
		boolean authLocked = false;
		CharSequence loadingText = null;
		
		// Saved state takes precedence over arguments, so after recreation the screen shows what
		// it last displayed rather than the factory values.
		if (savedInstanceState != null) {
			authLocked = savedInstanceState.getBoolean(STATE_AUTH_LOCKED, false);
			loadingText = savedInstanceState.getCharSequence(STATE_LOADING_TEXT);
		} else {
			
			final Bundle arguments = getArguments();			
			if (arguments != null) {
				
				authLocked = arguments.getBoolean(STATE_AUTH_LOCKED, false);
				
				// Text is preset only when the screen starts locked and the first step has
				// finished. newInstance(true, true) opens with progress shown, the button disabled
				// and progress_wait_login; newInstance(true, false) keeps the layout's text;
				// newInstance(false, true) ignores the second flag.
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
		
		// A null here leaves the layout's own text in place.
		if (loadingText != null) {
			mLoadingText.setText(loadingText);
		}
		
		return view;
	}
	
	/**
	 * Sets up the looping background video, falling back to the photo on errors.
	 */
	private void setupVideo(){
		// Video is set up only when the photo view is absent or already GONE; otherwise no player
		// is created and the photo stays.
		if(mLoginBackgroundImage==null || mLoginBackgroundImage.getVisibility()==View.GONE){
			// An android.resource URI for the raw video bundled in this package, which MediaPlayer
			// opens like any content URI.
			final Uri videoFileUri =  Uri.parse ("android.resource://" + getActivity().getPackageName() + "/"+R.raw.first_intro_video);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled; the screen then falls back to the
					// photo.
					LogUtils.log(Log.DEBUG, TAG, "mVideoView.onError() .. what = " + what + ", extra = " + extra);
					swapVideoForPhoto();
					return true;
				}
			});
			

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Scales the surface to the full screen width and keeps the aspect ratio. For
					// example, a 1280x720 video on a 1080-pixel-wide screen gives a proportion of
					// about 1.778 and a height of 607 once the int cast drops the .5.
					float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();	      	
					int screenWidth = getLuluActivity().getScreenWidthInPixels();
					android.view.ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
					lp.width = screenWidth;
					lp.height = (int) ((float) screenWidth / videoProportion);  
					mSurfaceView.setLayoutParams(lp);
					
					// Playback begins only after preparation; looping keeps the background running
					// until onPause or release.
					mp.setLooping(true);
					mp.start();
				}
			});
			
			mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
				
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					mIsSurfaceCreated = false;
				}
				
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					
					mIsSurfaceCreated = true;
					
					try {
						// reset() returns the player to idle so a data source can be set again
						// when the surface is recreated. prepare() then loads synchronously, which
						// leads to onPrepared.
						mMediaPlayer.reset();
						mMediaPlayer.setDisplay(holder);
						mMediaPlayer.setDataSource(getActivity(), videoFileUri);
						mMediaPlayer.prepare();
					} catch (IllegalArgumentException e) {
						// Change to use photo
						swapVideoForPhoto();
						e.printStackTrace();
					} catch (SecurityException e) {
						// Change to use photo
						swapVideoForPhoto();
						e.printStackTrace();
					} catch (IllegalStateException e) {
						// Change to use photo
						swapVideoForPhoto();
						e.printStackTrace();
					} catch (IOException e) {
						// Change to use photo
						swapVideoForPhoto();
						e.printStackTrace();
					}
				}
				
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					//nothing to do here
				}
			});
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Starts from the authentication receiver's own filter and adds the two progress actions,
		// so one receiver handles both sets. Unregistering in onDestroyView balances this, so each
		// new view registers once.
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
		
		// All three views share onClick, which tells them apart by reference.
		mLoginButton.setOnClickListener(this);
		mPrivacyButton.setOnClickListener(this);
		mTermsButton.setOnClickListener(this);
	}
	
	/**
	 * GONE removes the surface from layout, and the visible photo is what onStart checks to decide
	 * that video is not in use.
	 */
	private void swapVideoForPhoto(){
		mSurfaceView.setVisibility(View.GONE);
		mLoginBackgroundImage.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPause() {
		// The player is null when no video was set up, hence the guard.
		if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
			mMediaPlayer.pause();
		}
		super.onPause();
	}
	@Override
	public void onStart() {
		// Resumes the looping video after onPause, but only when the video path is active (photo
		// hidden) and a surface exists.
		if(mLoginBackgroundImage.getVisibility()== View.GONE && mIsSurfaceCreated)
			mMediaPlayer.start();
		super.onStart();
	}
	
	@Override
	public void onDestroyView() {
		// Unregisters before the views go away so broadcasts no longer reach them, then frees the
		// player; a new view builds a fresh one in setupVideo.
		final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.unregisterReceiver(mAuthUIReceiver);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mIsSurfaceCreated = false;
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		
		// If no view was ever created these fields are null and nothing is saved for them, so the
		// next onCreateView reads the defaults: unlocked, with no text.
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
			// The host activity must implement LuluAuthenticationInterface or the cast below
			// fails. The overlay stays up until a receiver action hides it.
			setLoadingProgress(true);
			((LuluAuthenticationInterface) activity).requestAuthentication();
			
			/*
			 * track only the first login button press
			 */
			final IntroPreferenceManager preferenceManger = new IntroPreferenceManager(getActivity());
			// The pressed flag is stored through IntroPreferenceManager, so tracking fires once
			// per stored preference, not once per fragment instance.
			if(!preferenceManger.isLoginButtonPressed()){
				AccessTracking.trackConnectWithFacebook(getTrackingTool());
				preferenceManger.setLoginButtonPressed(true);
			}
			
		} else if (v == mPrivacyButton) {
			// Opens the flatpage screen on the privacy page with the menu extra set to false.
			final Intent intent = new Intent(activity, FlatpageActivity.class);
			intent.putExtra("com.obreren.android.flatpages.menu_enabled", false);
			intent.putExtra("com.obreren.android.flatpages.id", "privacy-policy");
			intent.putExtra("com.obreren.android.flatpages.title", getString(R.string.privacy_policy));
			intent.putExtra("com.obreren.android.client.ui.activities.extra_gender", BaseUserProfile.Gender.FEMALE);
			startActivity(intent);
			
		} else if (v == mTermsButton) {
			// Opens the terms page with only the id, title and gender extras.
			final Intent intent = new Intent(activity, FlatpageActivity.class);
			intent.putExtra("com.obreren.android.flatpages.id", "terms-and-conditions");
			intent.putExtra("com.obreren.android.flatpages.title", getString(R.string.terms_of_service));
			intent.putExtra("com.obreren.android.client.ui.activities.extra_gender", BaseUserProfile.Gender.FEMALE);
			startActivity(intent);
		}
	}
	
	/**
	 * Swaps the main content for the loading overlay. INVISIBLE keeps both in the layout so
	 * nothing shifts. Does nothing until onCreateView has looked up the views.
	 */
	public void setLoadingProgress(final boolean show) {
		
		if (mLoadingProgress != null && mLoadingText != null) {
			if (show) {
				//show loading and hide the main content layout
				mMainContentLayout.setVisibility(View.INVISIBLE);
				mLoginContainer.setVisibility(View.VISIBLE);
				mLoadingProgress.setVisibility(View.VISIBLE);
				mLoadingText.setVisibility(View.VISIBLE);
			}else{
				mMainContentLayout.setVisibility(View.VISIBLE);	
				mLoginContainer.setVisibility(View.INVISIBLE);
				mLoadingProgress.setVisibility(View.INVISIBLE);
				mLoadingText.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Null-guarded like setLoadingProgress; the receiver calls it on failure, hide and show
	 * actions.
	 */
	public void setLoginButtonEnabled(final boolean enabled) {
		
		if (mLoginButton != null) {
			mLoginButton.setEnabled(enabled);
		}
	}

	/**
	 * Takes a string resource id, such as progress_wait_login from the receiver.
	 */
	public void setLoadingText(final int id) {
		
		if (mLoadingText != null) {
			mLoadingText.setText(id);
		}
	}
}
