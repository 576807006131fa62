/*
 * Final registration step: lets the user pick an optional profile picture, then sends one
 * registration request built from values earlier steps stored in RegistrationPreferencesManager.
 * Choosing an image through GetImageDialog keeps its path and reveals the save button, while the
 * skip menu item asks for confirmation first; both lead to submitRegistration. A response carrying
 * an API key stores it in AuthenticationManager, posts the picture through
 * CurrentDudePicturesManager unless skipped, and runs LoggedInUserDataLoader before the main
 * activity replaces the task. A failure shows a toast and re-enables the save button and menu. A
 * completed upload is announced by posting PicturePostedEvent on EventBus.
 */
package com.obreren.android.client.ui.activities.access;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.RegistrationPreferencesManager;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.authentication.LoggedInUserDataLoader;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.dialogs.GetImageDialog;
import com.obreren.android.dudes.profile.CurrentDudePicturesManager;
import com.obreren.android.dudes.ui.activities.LuluDudeMainActivity;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.registration.RegistrationRequest;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Registration steps activity: chose profile picture after creating a profile.
 * Part of the registration sequence.
 */
public class RegistrationPictureActivity extends LuluActivity 
	implements CurrentDudePicturesManager.OnPictureActionCompletedListener {
	
	private static final String
		TAG = RegistrationPictureActivity.class.getSimpleName();
	
	private RegistrationPreferencesManager mRegistrationPrefs;
	private CircleImageView mSelectButton;
	private Button mSaveButton;
	
	/**
	 * Path from GetImageDialog; it stays null until an image is chosen, and submitRegistration
	 * uploads only when it is set and the photo is not skipped.
	 */
	private String mProfilePhotoPath;
	
	private CurrentDudePicturesManager 
		mPictureManager;

	
	/**
	 * Creates the registration activity, enables home button
	 * and initialize views. 
	 * 
	 * @param savedInstanceState If the activity is being re-initialized
	 *     after  previously being shut down then this Bundle contains 
	 *     the data it most recently supplied in onSaveInstanceState(Bundle). 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		// Must come before setContentView; setIndeterminateProgress shows this spinner while the
		// request runs.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_picture);
		
		final ActionBar actionBar = getActionBar();
		if(actionBar != null){ // Adds the back button
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		setTitle(R.string.registration_create_profile);
		
		setupUi();

		// Created after setupUi, which is fine because the click listeners only read it later, on
		// user input.
		mRegistrationPrefs = new RegistrationPreferencesManager(this);
		LogUtils.log(Log.DEBUG, TAG, mRegistrationPrefs.toString());
		
		// Passing this activity as listener routes upload results to onPicturePostCompleted and
		// the other callbacks below.
		mPictureManager = new CurrentDudePicturesManager(this, this);
		
		if(savedInstanceState == null) {
			// First creation
			LuluTrackingEvent.createEvent("Page Displayed")
				.addProperty("Q: Page Type", 
					"Profile Photo")
				.prepare();
		}
	}

	private void setupUi() {
		mSaveButton = (Button) findViewById(R.id.save_photo);
		// Hidden until onPhotoSelected reveals it, so there is nothing to save before an image
		// exists.
		mSaveButton.setVisibility(View.GONE);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path is stored in the preferences before the request is sent.
				mRegistrationPrefs.setPicture(mProfilePhotoPath);
				submitRegistration(false);
			}
		});
		
		mSelectButton = (CircleImageView) findViewById(R.id.select_photo);
		mSelectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LuluTrackingEvent.createEvent("Page Actioned")
					.addProperty("Q: Action Type", 
						"Onboarding - Camera icon actioned")
					.prepare();
				
				final GetImageDialog imageDialogListener = 
						GetImageDialog.getInstance(new GetImageDialog.GetImageListener() {
					
					@Override
					public void onImageRetrieved(String imagePath) {
						mProfilePhotoPath = imagePath;	
						// Swaps the placeholder icon for a preview of the chosen image.
						onPhotoSelected(mProfilePhotoPath);
					}
					
					@Override
					public void onImageSelectionFailed() {
						// Nothing to do
					}
				});
				
				imageDialogListener.show(getFragmentManager(), RegistrationPictureActivity.class.getSimpleName());
			}
		});
	}

	private void onPhotoSelected(final String profilePhotoPath) {
		findViewById(R.id.select_photo_icon).setVisibility(View.GONE);
		mSelectButton.setImageURI(Uri.parse(profilePhotoPath));
		mSaveButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.registration_picture, menu);
		
		final MenuItem skipItem = menu.findItem(R.id.menu_skip);
		// Skip mirrors the save button's enabled state, so it is disabled while a request is
		// running; invalidateOptionsMenu calls rebuild the menu to refresh it.
		skipItem.setEnabled(mSaveButton.isEnabled());
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				
				returnValue = true;
				break;
			case R.id.menu_skip:
				final AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.add_image_skip_title))
					.setMessage(getString(R.string.add_image_skip_text, 
						mRegistrationPrefs.getFirstName() + " " + mRegistrationPrefs.getLastName()))
					.setPositiveButton(R.string.later, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialogInterface, final int which) {
							// Submit registration
							submitRegistration(true);
						}
					})
					.setNegativeButton(R.string.add_image_positive_button, 
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(final DialogInterface dialogInterface, final int which) {
							// Reopens the image picker through the same listener the photo button
							// uses.
							mSelectButton.performClick();
						}
					})
				.create();
				dialog.show();
				
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
	
	
	/**
	 * Perform requests chain to register the user.
	 * @param skipPhoto <code>true</code> if the user should not upload the 
	 *   profile photo, <code>false</code> otherwise 
	 */
	private void submitRegistration(final boolean skipPhoto) {
		// Disabling save and refreshing the menu blocks a second submission while this one is in
		// flight.
		mSaveButton.setEnabled(false);
		invalidateOptionsMenu();
		
		setIndeterminateProgress(true);
		// Any exception while building or queueing the request is reported the same way as a
		// failed response.
		try {
			BaseUserProfile.Gender gender = mRegistrationPrefs.getRegistrationGender();
			RegistrationRequest.RegistrationInfo registrationInfo = new RegistrationRequest.RegistrationInfo();
			registrationInfo.setFirstName(mRegistrationPrefs.getFirstName());
			registrationInfo.setLastName(mRegistrationPrefs.getLastName());
			registrationInfo.setDateOfBirth(mRegistrationPrefs.getISO8601Date());

			String phoneNumber = mRegistrationPrefs.getPhoneNumber();
			// Remove spaces
			phoneNumber = phoneNumber.replaceAll(" ", "");
			
			registrationInfo.setMobile(phoneNumber);
			registrationInfo.setCode(mRegistrationPrefs.getPinCode());
			
			RegistrationRequest registrationRequest = new RegistrationRequest(
				gender,
				registrationInfo,
				ApiKey.class, 
				new Response.Listener<ApiKey>() {

					@Override
					public void onResponse(ApiKey apiKey) {
						setIndeterminateProgress(false);
						// A response without a key counts as a failed registration.
						if(apiKey != null && apiKey.getKey() != null) {
							// Registration was successful
							AuthenticationManager.get().setApiKey(apiKey);
							if(!skipPhoto && mProfilePhotoPath != null) {
								// Upload the selected profile picture
								mPictureManager.postPicture(mProfilePhotoPath);
							}
							// Both outcomes lead to onLoggedIn, so a failure loading user data
							// still lets the user into the app.
							new LoggedInUserDataLoader(RegistrationPictureActivity.this, apiKey, 
								new LoggedInUserDataLoader.LoginTasksListener() {
									
									@Override
									public void onLoginTasksComplete() {
										onLoggedIn();
									}
									
									@Override
									public void onError() {
										onLoggedIn();
									}
								}
							).start();
						} else {
							// Registration failed
							onApiError();
						}
					}
				}, 
				new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.log(Log.ERROR, TAG, "Error happened while registering: " + 
								error.getMessage());
						onApiError();
					}
				}
			);
			// Tags the request with this activity in the Volley queue.
			registrationRequest.setTag(this);
			LuluRequestQueue.getQueue().add(registrationRequest);
		} catch (Exception e) {
			e.printStackTrace();
			// Registration failed
			onApiError();
		}
	}
	
	/**
	 * User has been logged in with successful registration: launch main activity and complete 
	 * tracking.
	 */
	private void onLoggedIn() {
		LuluTrackingEvent.createEvent("Page Actioned")
			.addProperty("Q: Action Type", 
				"Profile Photo - Done Button Actioned")
			.prepare();
		
		final Intent intent = LuluDudeMainActivity.getMainActivityIntent(this, true);
		// NEW_TASK with CLEAR_TASK removes the registration screens from the back stack, so Back
		// does not return to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	private void onApiError() {
		Toast.makeText(getApplicationContext(), 
				getString(R.string.registration_error), Toast.LENGTH_LONG)
			.show();
		
		// Restore progress and options menu
		mSaveButton.setEnabled(true);
		invalidateOptionsMenu();
		setIndeterminateProgress(false);
	}
			
	@Override
	public void onSuccessfulLogin() {
		// Do nothing		
	}

	/**
	 * A null image means the upload did not produce a picture, so only a real result posts the
	 * event.
	 */
	@Override
	public void onPicturePostCompleted(@CheckForNull Image image) {
		if(image != null) { 
			EventBus.getDefault().post(new PicturePostedEvent());
		}
	}

	@Override
	public void onPictureChangeCompleted(@CheckForNull CurrentDudeUser response) {
		// Do nothing
	}

	@Override
	public void onPictureDeleteCompleted(@Nonnull boolean resultSuccessful) {
		// Do nothing
	}

	@Override
	public void onPictureActionCancelled() {
		// Do nothing
	}
	
	/**
	 * Carries no data; subscribers react to its type alone.
	 */
	public static class PicturePostedEvent {
		
	}
}
