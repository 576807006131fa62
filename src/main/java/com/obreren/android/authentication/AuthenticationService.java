package com.obreren.android.authentication;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.github.obreren.droid_utils.concurrent.PriorityThreadFactory;
import com.github.obreren.droid_utils.lib.network.NetworkUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.facebook.Session;
import com.facebook.SessionState;
import com.obreren.android.api.model.auth.FacebookScope;
import com.obreren.android.api.model.auth.FacebookToken;
import com.obreren.android.api.rest.auth.FacebookScopeRequest;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;

/**
 * Background service for authentication processes.
 * {@link LuluAuthResult} is broadcasted as result, either as failure or as success.
 * 
 * Note that {@link AuthenticationService#onStartCommand(Intent, int, int)} is called once
 * for each started command, while {@link AuthenticationService#onDestroy()} is called only
 * once when the service is destroyed.
 * 
 */
public final class AuthenticationService extends Service {

	private static final String TAG = AuthenticationService.class.getSimpleName();

	/**
	 * Field for the authentication result of the handled authentication process
	 */
	public static final String EXTRA_AUTH_RESULT = "com.obreren.android.auth.result";

	/**
	 * Public Binder produced by the service
	 */
	private final IBinder mBinder = new AuthenticationServiceBinder();
	private final AuthenticationManager mAuthManager = AuthenticationManager.get();
	
	private volatile ExecutorService mAsyncExecutor;
	private volatile LocalBroadcastManager mLocalBroadcast;

	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// One worker thread, so queued authentication tasks run one at a time in submission order.
		mAsyncExecutor = Executors.newSingleThreadExecutor( 
				new PriorityThreadFactory("AuthenticationService executor thread", -1));
		
		/*
		 * We don't need to continue the broadcast outside of the current process,
		 * because authentication is handled into the process.
		 */
		mLocalBroadcast = LocalBroadcastManager.getInstance(this);
		
		LogUtils.log(Log.WARN, TAG, "Service onCreate()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.log(Log.WARN, TAG, "Service onStartCommand() with startId: " + startId);
		// After killing the service the system may restart it with a null intent. The intent is
		// not read here, so that case needs no handling.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupts a running task and discards queued ones. Discarded tasks never broadcast a
		// result.
		mAsyncExecutor.shutdownNow();
		
		LogUtils.log(Log.WARN, TAG, "Service onDestroy()");
	}

	
	/**
	 * Opens the Facebook session with the permissions the API asks for, then trades its token for
	 * an API key. The result is broadcast.
	 */
	public void authenticate(@Nonnull final Activity activity) {
		final LuluAuthResult.Builder resultBuilder = new LuluAuthResult.Builder();
		if (!checkConnection(resultBuilder)) {
			return;
		}
		mAsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final FacebookScope scope = new FacebookScopeRequest().execute();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							authorizeFacebook(activity, scope, resultBuilder);
						}
					});
				} catch (FailedLuluRequestException e) {
					notifyLuluError(resultBuilder, e);
				}
			}
		});
	}

	private void authorizeFacebook(Activity activity, FacebookScope scope,
			final LuluAuthResult.Builder resultBuilder) {
		final FacebookToken token = mAuthManager.getFacebookManager().authorize(activity, scope,
				new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						// The state given, not the session's current one: the OPENING call comes
						// after the session is already open, and must not ask for a key twice.
						if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
							requestApiKey(FacebookAuthManager.getTokenFromSession(session), resultBuilder);
						} else if (state == SessionState.CLOSED_LOGIN_FAILED || exception != null) {
							resultBuilder.setResultType(LuluAuthResult.ResultType.FACEBOOK_ERROR);
							notifyAuthFailed(resultBuilder);
						}
					}
				});
		if (token != null) {
			requestApiKey(token, resultBuilder);
		}
	}

	private void requestApiKey(final FacebookToken token, final LuluAuthResult.Builder resultBuilder) {
		mAsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					resultBuilder.setApiKey(mAuthManager.requestApiKey(token));
					resultBuilder.setResultType(LuluAuthResult.ResultType.SUCCESS);
					notifyAuthSuccess(resultBuilder);
				} catch (FailedLuluRequestException e) {
					notifyLuluError(resultBuilder, e);
				}
			}
		});
	}

	private void notifyLuluError(LuluAuthResult.Builder resultBuilder, FailedLuluRequestException e) {
		resultBuilder.setResultType(LuluAuthResult.ResultType.LULU_ERROR);
		resultBuilder.setLuluException(e);
		notifyAuthFailed(resultBuilder);
	}

	/**
	 * sendBroadcastSync calls onReceive of the registered receivers before returning.
	 * AuthenticationAbstractReceiver still defers the callback to its handler.
	 */
	private void notifyAuthSuccess(@Nonnull LuluAuthResult.Builder resultBuilder) {
		final LuluAuthResult result = resultBuilder.build();

		final Intent intent = new Intent(AuthenticationAbstractReceiver.ACTION_AUTH_SUCCESS);
		intent.putExtra(EXTRA_AUTH_RESULT, result);
		
		/* Deliver synchronously to the registered receivers */
		mLocalBroadcast.sendBroadcastSync(intent);
	}

	private void notifyAuthFailed(@Nonnull LuluAuthResult.Builder resultBuilder) {
		final LuluAuthResult result = resultBuilder.build();

		final Intent intent = new Intent(AuthenticationAbstractReceiver.ACTION_AUTH_FAILED);
		intent.putExtra(EXTRA_AUTH_RESULT, result);

		/* Deliver synchronously to the registered receivers */
		mLocalBroadcast.sendBroadcastSync(intent);
	}


	/**
	 * Checks the connection, if the connection is not enabled, an error intent will
	 * be delivered
	 * 
	 * @param resultBuilder - the result to update 
	 * @return true if the connection is enabled
	 */
	private boolean checkConnection(@Nonnull LuluAuthResult.Builder resultBuilder) {
		// When this returns false the NO_CONNECTION failure has already been broadcast, so a
		// caller that also notifies would deliver two failures.
		if (!NetworkUtils.isConnectionEnabled(this)) {
			resultBuilder.setResultType(LuluAuthResult.ResultType.NO_CONNECTION);
			notifyAuthFailed(resultBuilder);
			return false;
		}
		return true;
	}
	
	/**
	 * Works only for in-process binding, since it hands out the service object itself.
	 */
	public class AuthenticationServiceBinder extends Binder {
		
		public AuthenticationService getService() {
			/* Return this service instance so that clients can call its public methods */
			return AuthenticationService.this;
		}
	}
}
