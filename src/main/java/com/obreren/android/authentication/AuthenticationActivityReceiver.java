package com.obreren.android.authentication;

import android.content.Intent;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Base implementation of the {@link AuthenticationAbstractReceiver} that delivers
 * authentication completion to a {@link LoginManager} and a
 * {@link LuluAuthenticationInterface} callback.
 */
@NotThreadSafe
public class AuthenticationActivityReceiver extends AuthenticationAbstractReceiver {

	private static final String TAG = AuthenticationActivityReceiver.class.getSimpleName();

	/*
	 * Cleared in destroy() so that no result is delivered afterwards.
	 */
	protected volatile LoginManager mLoginManager;
	protected volatile LuluAuthenticationInterface mAuthCallback;

	/* Avoid delivering messages after destroy() has been called */
	private boolean mIsDestroyed;
	
	public AuthenticationActivityReceiver(LoginManager manager, LuluAuthenticationInterface callback) {
		mLoginManager = manager;
		mAuthCallback = callback;
	}
	
	@Override
	public void onAuthActionReceive(@Nonnull Intent intent) {
		final String action = intent.getAction();
		LogUtils.log(Log.DEBUG, TAG, "Delivering action: " + action);

		// Actions posted before destroy() can still run after it, and this check drops them.
		if (mIsDestroyed || mLoginManager == null) {
			return;
		}

		if (ACTION_AUTH_FAILED.equals(action)) {
			mLoginManager.endAuthentication();
			// Result is null if the broadcast carried no EXTRA_AUTH_RESULT.
			final LuluAuthResult result = (LuluAuthResult)
					intent.getSerializableExtra(AuthenticationService.EXTRA_AUTH_RESULT);
			mAuthCallback.onFailedLogin(result);

		} else if (ACTION_AUTH_SUCCESS.equals(action)) {
			final LuluAuthResult result = (LuluAuthResult)
					intent.getSerializableExtra(AuthenticationService.EXTRA_AUTH_RESULT);

			// Authentication is ended before the callbacks on both paths. On success
			// onLuluAuthCompleted comes before onSuccessfulLogin.
			mLoginManager.endAuthentication();
			mAuthCallback.onLuluAuthCompleted(result);
			mAuthCallback.onSuccessfulLogin();
		}
	}
	
	/**
	 * This method should be called explicitly, for the sake of simplicity we suggest to
	 * call it during {@code Activity#onDestroy()} cycle
	 */
	public void destroy() {
		// After this, pending and later actions are ignored. The receiver is not unregistered
		// here.
		mIsDestroyed = true;
		mLoginManager = null;
		mAuthCallback = null;
	}
}
