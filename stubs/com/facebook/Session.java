/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.Session). There is no Facebook login here:
 * opening a session for read grants it a local token with the requested permissions at once,
 * and the status callbacks get the same sequence of states as with the SDK (OPENING, then
 * OPENED). As in the SDK, callbacks are posted to the Looper of the calling thread when it has
 * one (run the main Looper to deliver them), and run at once otherwise. Nothing reaches the
 * network.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Session {

	private static final String TAG = "FacebookStandIn";

	/** Lifetime of a local token: the 60 days of a long-lived Facebook token */
	private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private static int sTokenCounter;

	private static Session sActiveSession;

	private final String mApplicationId;
	private final TokenCachingStrategy mTokenCachingStrategy;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

	private SessionState mState;
	private AccessToken mToken;

	/**
	 * Receives the changes of state of a Session.
	 */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private Session(Context context, String applicationId, TokenCachingStrategy tokenCachingStrategy) {
		mApplicationId = applicationId;
		mTokenCachingStrategy = tokenCachingStrategy != null ? tokenCachingStrategy
				: new SharedPreferencesTokenCachingStrategy(context);
		// A cached token that is still valid makes the session CREATED_TOKEN_LOADED
		final Bundle cached = mTokenCachingStrategy.load();
		if (cached != null && cached.getString(TokenCachingStrategy.TOKEN_KEY) != null
				&& cached.getLong(TokenCachingStrategy.EXPIRATION_DATE_KEY) > System.currentTimeMillis()) {
			mToken = AccessToken.createFromExistingAccessToken(
					cached.getString(TokenCachingStrategy.TOKEN_KEY),
					new Date(cached.getLong(TokenCachingStrategy.EXPIRATION_DATE_KEY)), null, null,
					cached.getStringArrayList(TokenCachingStrategy.PERMISSIONS_KEY));
			mState = SessionState.CREATED_TOKEN_LOADED;
		} else {
			mState = SessionState.CREATED;
		}
	}

	// ---------------------------------------------------------------------------
	// Active session
	// ---------------------------------------------------------------------------

	public static synchronized Session getActiveSession() {
		return sActiveSession;
	}

	public static synchronized void setActiveSession(Session session) {
		sActiveSession = session;
	}

	// ---------------------------------------------------------------------------
	// State and token
	// ---------------------------------------------------------------------------

	public synchronized SessionState getState() {
		return mState;
	}

	public synchronized boolean isOpened() {
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public synchronized String getAccessToken() {
		return mToken != null ? mToken.getToken() : null;
	}

	public synchronized Date getExpirationDate() {
		return mToken != null ? mToken.getExpires() : null;
	}

	public synchronized List<String> getPermissions() {
		return mToken != null ? mToken.getPermissions() : null;
	}

	// ---------------------------------------------------------------------------
	// Opening and closing
	// ---------------------------------------------------------------------------

	public synchronized void addCallback(StatusCallback callback) {
		if (callback != null && !mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	/**
	 * Opens the session with a token obtained elsewhere, without any UI.
	 */
	public synchronized void open(AccessToken accessToken, StatusCallback callback) {
		if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException(
					"Session: an attempt was made to open an already opened session.");
		}
		addCallback(callback);
		setToken(accessToken);
		changeState(SessionState.OPENED, null);
	}

	/**
	 * Opens the session for read. A session with a cached token is opened with it when the
	 * token holds the requested permissions; otherwise the session goes OPENING and then
	 * OPENED with a new local token granting the requested permissions.
	 */
	public synchronized void openForRead(OpenRequest openRequest) {
		if (mState == SessionState.CREATED && openRequest == null) {
			throw new IllegalArgumentException("openRequest cannot be null when opening a new Session");
		}
		if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException(
					"Session: an attempt was made to open an already opened session.");
		}
		final List<String> requested = openRequest != null ? openRequest.mPermissions : null;
		if (openRequest != null) {
			addCallback(openRequest.mCallback);
		}
		if (mState == SessionState.CREATED_TOKEN_LOADED
				&& (requested == null || mToken.getPermissions().containsAll(requested))) {
			changeState(SessionState.OPENED, null);
		} else {
			changeState(SessionState.OPENING, null);
			setToken(newLocalToken(requested));
			changeState(SessionState.OPENED, null);
		}
	}

	/**
	 * Grants the new permissions at once, keeping the ones already granted.
	 */
	public synchronized void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
		if (!isOpened()) {
			throw new UnsupportedOperationException(
					"Session: an attempt was made to request new permissions for a session that is not currently open.");
		}
		addCallback(newPermissionsRequest.mCallback);
		final Set<String> permissions = new LinkedHashSet<String>(mToken.getPermissions());
		if (newPermissionsRequest.mPermissions != null) {
			permissions.addAll(newPermissionsRequest.mPermissions);
		}
		setToken(newLocalToken(new ArrayList<String>(permissions)));
		changeState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	/**
	 * The stand-in starts no login activity, so no result belongs to it.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Closes the session and removes the token from the cache.
	 */
	public synchronized void closeAndClearTokenInformation() {
		mTokenCachingStrategy.clear();
		mToken = null;
		switch (mState) {
		case CREATED:
		case OPENING:
			changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in attempt aborted."));
			break;
		case CREATED_TOKEN_LOADED:
		case OPENED:
		case OPENED_TOKEN_UPDATED:
			changeState(SessionState.CLOSED, null);
			break;
		default:
			break;
		}
	}

	private AccessToken newLocalToken(List<String> permissions) {
		final int tokenNumber;
		synchronized (Session.class) {
			tokenNumber = ++sTokenCounter;
		}
		return AccessToken.createFromExistingAccessToken(
				"standin-fb-token-" + tokenNumber,
				new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS), null, null, permissions);
	}

	private void setToken(AccessToken token) {
		mToken = token;
		final Bundle bundle = new Bundle();
		bundle.putString(TokenCachingStrategy.TOKEN_KEY, token.getToken());
		bundle.putLong(TokenCachingStrategy.EXPIRATION_DATE_KEY, token.getExpires().getTime());
		bundle.putStringArrayList(TokenCachingStrategy.PERMISSIONS_KEY,
				new ArrayList<String>(token.getPermissions()));
		mTokenCachingStrategy.save(bundle);
	}

	private void changeState(final SessionState newState, final Exception exception) {
		Log.d(TAG, "Session " + mApplicationId + ": " + mState + " -> " + newState);
		mState = newState;
		final Looper looper = Looper.myLooper();
		final Handler handler = looper != null ? new Handler(looper) : null;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			final Runnable call = new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, exception);
				}
			};
			if (handler != null) {
				handler.post(call);
			} else {
				call.run();
			}
		}
	}

	// ---------------------------------------------------------------------------
	// Builders and requests
	// ---------------------------------------------------------------------------

	public static final class Builder {
		private final Context mContext;
		private String mApplicationId;
		private TokenCachingStrategy mTokenCachingStrategy;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setApplicationId(String applicationId) {
			mApplicationId = applicationId;
			return this;
		}

		public Builder setTokenCachingStrategy(TokenCachingStrategy tokenCachingStrategy) {
			mTokenCachingStrategy = tokenCachingStrategy;
			return this;
		}

		public Session build() {
			return new Session(mContext, mApplicationId, mTokenCachingStrategy);
		}
	}

	/**
	 * A request to open a session. The stand-in shows no login UI, whatever the behaviour.
	 */
	public static final class OpenRequest {
		private List<String> mPermissions;
		private StatusCallback mCallback;
		private SessionLoginBehavior mLoginBehavior;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			mCallback = statusCallback;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			mLoginBehavior = loginBehavior;
			return this;
		}
	}

	/**
	 * A request for more permissions on an opened session.
	 */
	public static final class NewPermissionsRequest {
		private final List<String> mPermissions;
		private StatusCallback mCallback;
		private SessionLoginBehavior mLoginBehavior;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}

		public NewPermissionsRequest setCallback(StatusCallback statusCallback) {
			mCallback = statusCallback;
			return this;
		}

		public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			mLoginBehavior = loginBehavior;
			return this;
		}
	}
}
