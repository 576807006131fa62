/*
 * Shows the entry screen with login and register buttons over a looping background video, or over
 * a still photo below API 14 or when the video fails. The register button opens
 * GenderSelectionActivity and the login button opens the intent from LoginManager. The MediaPlayer
 * is created in setupVideo and is loaded and prepared when the surface is created. Once prepared
 * it sizes the surface and starts looping; it is paused in onPause, resumed in onStart while a
 * surface exists, and released in onDestroyView.
 */
package com.obreren.android.ui.fragments.access;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.authentication.LoginManager;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.activities.access.GenderSelectionActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;

import java.io.IOException;

/**
 * Fragment to show two option to allow user
 * to register or login
 */
public final class LuluLoginRegisterFragment extends LuluFragment {
	private static final String TAG = LuluLoginRegisterFragment.class.getSimpleName();
	
	public static final String ACTION_AUTH_SHOW_PROGRESS = "com.obreren.android.action.auth.ACTION_AUTH_SHOW_PROGRESS";
	public static final String ACTION_AUTH_HIDE_PROGRESS = "com.obreren.android.action.auth.ACTION_HIDE_PROGRESS";
	
	private LinearLayout mMainContentLayout;
	private RelativeLayout mLoginContainer;
	private Button mLoginButton;
	private Button mRegisterButton;
	private ImageView mLoginBackgroundImage;
	private SurfaceView mSurfaceView;
	private MediaPlayer mMediaPlayer;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onStart reads it so the player is only
	 * restarted while a display surface is attached.
	 */
	private boolean mIsSurfaceCreated = false;
	
	public static LuluLoginRegisterFragment newInstance() {
        LuluLoginRegisterFragment fragment = new LuluLoginRegisterFragment();
        
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        
        return fragment;
    }
	
	/**********LIFECYCLE**********/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.access_login_register_fragment, container, false);
        
        mMainContentLayout = (LinearLayout)layout.findViewById(R.id.logo_and_buttons_layout);
		mLoginContainer = (RelativeLayout)layout.findViewById(R.id.loginContainer);
		mLoginButton = (Button)layout.findViewById(R.id.loginButton);
		mRegisterButton = (Button)layout.findViewById(R.id.registerButton);
		mLoginBackgroundImage = (ImageView)layout.findViewById(R.id.login_background_img);
		mSurfaceView = (SurfaceView) layout.findViewById(R.id.surface_view); 
		
		// play the video if supported (API level >= 14 only)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setupVideo();
		} else {
			// show photo
			swapVideoForPhoto();
		}
		
		mRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LuluApplication.get(), GenderSelectionActivity.class));
			}
		});
		
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(LoginManager.getLoginActivityIntent());
			}
		});
		
		return layout;
    }
    
	/**
	 * Setup the video on the surface-view
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupVideo() {
		// Video is set up only when the background image is absent or hidden in the inflated
		// layout; otherwise no MediaPlayer is created and mMediaPlayer stays null.
		if (mLoginBackgroundImage == null || mLoginBackgroundImage.getVisibility()==View.GONE) {
			
			// get video path
			final Uri signInVideoUri = Uri.parse("android.resource://"+ getActivity().getPackageName() +"/" + R.raw.signin_media_v1);
			
			// init mediaplayer
			mMediaPlayer = new MediaPlayer();
			
			// error listener
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {					
					LogUtils.log(Log.DEBUG, TAG, "mVideoView.onError() .. what = " + what + ", extra = " + extra);
					
					// display photo instead of the video
					swapVideoForPhoto();
					
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call an OnCompletionListener.
					return true;
				}
			});
			
			// set callback prepared
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					
					float videoProportion = (float)mp.getVideoWidth() / (float)mp.getVideoHeight();
					
					int screenWidth =((LuluBaseActivity)getActivity()).getScreenWidthInPixels();
			        
					ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
			        
			        // set the size keeping the video proportion
			        lp.width = screenWidth;
			        // Height follows the width-to-height ratio: a 1280x720 video gives about
			        // 1.778, so on a 1080-pixel-wide screen the surface becomes 1080 wide and
			        // (int)(1080 / 1.778) = 607 high.
			        lp.height = (int)((float)screenWidth / videoProportion);
			        
			        mSurfaceView.setLayoutParams(lp);
			        
					mp.setLooping(true);
					mp.start();
				}
			});
			
			// Loading waits for surfaceCreated because setDisplay needs a live SurfaceHolder; if
			// the surface is recreated, the player is loaded and prepared again.
			mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					mIsSurfaceCreated = false;
				}
				
				@Override
				public void surfaceCreated(SurfaceHolder holder) { 
					mIsSurfaceCreated = true;
					try {
						// reset() puts the player back in the idle state, the only state where
						// setDataSource is allowed, so this also works when a surface was created
						// before.
						mMediaPlayer.reset();
						mMediaPlayer.setDisplay(holder);
						mMediaPlayer.setDataSource(getActivity(), signInVideoUri);
						// prepare() blocks until the video is ready; then the OnPreparedListener
						// above sizes the surface and starts playback.
						mMediaPlayer.prepare();

					} catch (IllegalArgumentException e) {
						// Every loading failure falls back to the photo; the exception is only
						// printed.
						swapVideoForPhoto();
						e.printStackTrace();
					} catch (SecurityException e) {
						swapVideoForPhoto();
						e.printStackTrace();
					} catch (IllegalStateException e) {
						swapVideoForPhoto();
						e.printStackTrace();
					} catch (IOException e) {
						swapVideoForPhoto();
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
				
			});
			
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Showing the image also stops onStart from restarting the player, since it checks that the
	 * image is hidden.
	 */
	private void swapVideoForPhoto() {
		mSurfaceView.setVisibility(View.GONE);
    	mLoginBackgroundImage.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public void onPause() {
		// The player exists only after setupVideo created it and before onDestroyView released it,
		// hence the null check.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
		}
		super.onPause();
	}
	
	@Override
	public void onStart() {
		// If the surface has not been created yet, nothing starts here and playback begins from
		// onPrepared instead; otherwise this resumes the player paused in onPause.
		if (mLoginBackgroundImage.getVisibility()==View.GONE && mIsSurfaceCreated) {
			mMediaPlayer.start();
		}
		super.onStart();
	}
    
    @Override
	public void onDestroyView() {
		if (mMediaPlayer != null) {
			// release() frees the player's native resources; setting the field to null makes
			// onPause skip it afterwards.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroyView();
	}
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
