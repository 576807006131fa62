package com.obreren.android.authentication;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.auth.FacebookToken;
import com.obreren.android.api.model.auth.FacebookTokenPayload;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.auth.ApiKeyRequest;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.volley.SimpleJacksonRequest;
import com.obreren.android.api.rest.volley.auth.ApiKeyDeleteRequest;
import com.obreren.android.api.rest.volley.auth.CurrentUserDeleteRequest;
import com.obreren.android.client.notifications.NotificationActionsManager;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.routing.NavigationManager;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

import org.json.JSONException;

/**
 * Main storage for user session data, and exposes operations for that.
 * 
 * <p>
 * Async processes for authentication should not be run in the manager.
 * 
 */
@ThreadSafe
public enum AuthenticationManager {

	/**
	 * Enum singleton, so preferences are read once, when the enum class is first initialized.
	 */
	INSTANCE;
	
	private static final String TAG = AuthenticationManager.class.getSimpleName();

	private static final String PREFS_API_KEY = "Authentication_APIKEY";
	/** Female-male */
	private static final String PREFS_API_KEY_GENDER = "Authentication_APIKEY_GENDER";
	/** Flag to track if the user is new */
	private static final String PREFS_API_KEY_IS_NEW = "Authentication_APIKEY_IS_NEW";
	
	private final SharedPreferences mPreferences;

	@CheckForNull
	private volatile ApiKey mSavedApiKey;

	private FacebookAuthManager mFacebookManager;
	
	
	/*
	 * Public interface
	 */
	
	public static AuthenticationManager get() {
		return INSTANCE;
	}
	
	AuthenticationManager() {
		this.mPreferences = LuluPreferences.get();
		
		final String apiKey = mPreferences.getString(PREFS_API_KEY, null);
		// A key is restored only if its string was stored. A missing gender restores as null and a
		// missing new-user flag as false.
		if (apiKey != null) {
			final BaseUserProfile.Gender gender;
			final String gen = mPreferences.getString(PREFS_API_KEY_GENDER, null);
			if (gen != null) {
				gender = BaseUserProfile.Gender.forValue(gen);
			} else {
				gender = null;
			}
			final boolean isNewUser = mPreferences.getBoolean(PREFS_API_KEY_IS_NEW, false);
			
			mSavedApiKey = new ApiKey(apiKey, gender, isNewUser);
		}
	}
	
	@CheckForNull
	public ApiKey getSavedApiKey() {
		return mSavedApiKey;
	}
	
	@CheckForNull
	public BaseUserProfile.Gender getSavedApiKeyGender() {
		// Reads the volatile field once so the null check and the access see the same key.
		final ApiKey apiKey = mSavedApiKey;
		return apiKey != null  ? apiKey.getGender() : null;
	}
	
	@CheckForNull
	public String getSavedApiKeyValue() {
		final ApiKey apiKey = mSavedApiKey;
		return apiKey != null  ? apiKey.getKey() : null;
	}
	
	@CheckForNull
	public boolean getSavedApiKeyIsNew() {
		final ApiKey apiKey = mSavedApiKey;
		return apiKey != null && apiKey.isNewUser();
	}
	
	public void invalidateKey() {
		setApiKey(null);
	}

	/**
	 * The saved key; after {@link #invalidateKey()} a new one is asked for with the Facebook token.
	 */
	public ApiKey getApiKey() throws FailedLuluRequestException {
		final ApiKey apiKey = mSavedApiKey;
		return apiKey != null ? apiKey : requestApiKey(getFacebookToken());
	}

	/**
	 * Asks the API to reactivate the locked account of the Facebook user.
	 * 
	 * @return the new key, or null when it is refused
	 */
	@CheckForNull
	public ApiKey unblacklistUser() {
		try {
			return requestApiKey(new FacebookTokenPayload(getFacebookToken(), true));
		} catch (FailedLuluRequestException e) {
			LogUtils.logException(TAG, "Reactivation refused", e);
			return null;
		}
	}

	/**
	 * Trades the Facebook token for an API key, which is saved.
	 */
	ApiKey requestApiKey(FacebookToken token) throws FailedLuluRequestException {
		final ApiKey apiKey = new ApiKeyRequest(token).execute();
		if (apiKey == null) {
			throw new FailedLuluRequestException();
		}
		setApiKey(apiKey);
		return apiKey;
	}

	public synchronized FacebookAuthManager getFacebookManager() {
		if (mFacebookManager == null) {
			mFacebookManager = new FacebookAuthManager(LuluApplication.get(), new FacebookToken(null, 0));
		}
		return mFacebookManager;
	}

	public FacebookToken getFacebookToken() {
		return getFacebookManager().getToken();
	}
	
	
	/*
	 * User session manager
	 */
	
	boolean logout() {
		return logout(false);
	}
	
	boolean deactivate() {
		return logout(true);
	}
	
	/**
	 * Always returns true. The local key is cleared when the DELETE succeeds (through the
	 * listener), when it fails (through the delivered error) or when the request cannot be built.
	 */
	private boolean logout(boolean deactivate) {
		final Response.Listener<Void> callback = new Response.Listener<Void>() {

			@Override
			public void onResponse(Void response) {
				onLoggedOut();
			}
		};
		
		try {
			final SimpleJacksonRequest request;
			if (deactivate == true) {
				request = new CurrentUserDeleteRequest(callback) {
					@Override
					public void deliverError(VolleyError error) {
						super.deliverError(error);
						onLoggedOut();
					}
				};
			} else {
				request = new ApiKeyDeleteRequest(callback) {
					@Override
					public void deliverError(VolleyError error) {
						super.deliverError(error);
						onLoggedOut();
					}
				};
			}
			LuluRequestQueue.getQueue().add(request);
		} catch (JSONException exception) {
			exception.printStackTrace();
			onLoggedOut();
		}

		return true;
	}
	
	private void onLoggedOut() {
		setApiKey(null);
		
		/* Stop observing remote notification actions */
		NotificationActionsManager.get().unregisterObserver();
	}
	
	/**
	 * A non-null key must have a non-null gender, because its value is stored. Preferences are
	 * committed synchronously before the in-memory key changes.
	 */
	public void setApiKey(ApiKey apiKey) {
		if (apiKey != null) {
			mPreferences.edit()
				.putString(PREFS_API_KEY, apiKey.getKey()) 
				.putString(PREFS_API_KEY_GENDER, apiKey.getGender().getValue())
				.putBoolean(PREFS_API_KEY_IS_NEW, apiKey.isNewUser())
				.commit();
			
		/* LOGGING OUT - So clear app state */
		} else {
			// Putting null removes the entries, so the constructor will not restore a key on the
			// next launch.
			mPreferences.edit()
				.putString(PREFS_API_KEY, null)
				.putString(PREFS_API_KEY_GENDER, null)
				.putBoolean(PREFS_API_KEY_IS_NEW, false)
				.commit();
		}
		
		mSavedApiKey = apiKey;
		
		/* Reinitialize the navigation tabs for the new session state */
		NavigationManager.getInstance().reinitializeTabs();
	}
	
}
