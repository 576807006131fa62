package com.obreren.android.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Processes the actions performed in the {@link AuthenticationService}
 * by responding to the relative auth broadcasts, to handle successful
 * authentication, failed authentication, etc.
 */
@NotThreadSafe
public abstract class AuthenticationAbstractReceiver extends BroadcastReceiver {

	@SuppressWarnings("unused")
	private static final String TAG = AuthenticationAbstractReceiver.class.getSimpleName();
	
	public static final String ACTION_AUTH_FAILED = 
    		"com.obreren.android.action.auth.ACTION_AUTH_FAILED";
	public static final String ACTION_AUTH_SUCCESS = 
    		"com.obreren.android.action.auth.ACTION_AUTH_SUCCESS";

	/**
	 * Bound to the looper of the thread that constructs the receiver, so construction needs a
	 * looper thread and callbacks run there.
	 */
	protected final Handler mHandler = new Handler();

	/**
	 * Called when the action to process is received
	 */
	public abstract void onAuthActionReceive(@Nonnull Intent intent);

	@Override
	public void onReceive(Context context, final Intent intent) {
		if (intent != null) {
			// Deferred through the handler, so onAuthActionReceive runs after onReceive returns,
			// even with sendBroadcastSync. Null intents are dropped.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onAuthActionReceive(intent);
				}
			});
		}
	}

	/**
	 * Covers both result actions. Register it with LocalBroadcastManager, since the service
	 * broadcasts locally.
	 */
	public static IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_AUTH_FAILED);
		filter.addAction(ACTION_AUTH_SUCCESS);
		return filter;
	}
}
