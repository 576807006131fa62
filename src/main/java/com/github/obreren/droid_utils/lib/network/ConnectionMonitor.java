package com.github.obreren.droid_utils.lib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Singleton receiver of the system connectivity broadcasts. Once registered
 * with {@link #register(Context)} it tracks whether the network is active and
 * re-broadcasts each change locally, so that {@link NetworkReceiver}s
 * registered with the {@link LocalBroadcastManager} are notified.
 */
@ThreadSafe
public class ConnectionMonitor extends BroadcastReceiver implements ConnectionMonitorInterface {

	private static final String TAG = ConnectionMonitor.class.getSimpleName();

	private static final ConnectionMonitor INSTANCE = new ConnectionMonitor();

	private volatile boolean mRegistered = false;
	private volatile boolean mNetworkActive = true;

	private ConnectionMonitor() {
	}

	@Nonnull
	public static ConnectionMonitor get() {
		return INSTANCE;
	}

	/**
	 * Registers this monitor for the system connectivity changes.
	 */
	public synchronized void register(@Nonnull Context context) {
		if (!mRegistered) {
			final Context app = context.getApplicationContext();
			mNetworkActive = NetworkUtils.isConnectionEnabled(app);
			app.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			mRegistered = true;
		}
	}

	public synchronized void unregister(@Nonnull Context context) {
		if (mRegistered) {
			context.getApplicationContext().unregisterReceiver(this);
			mRegistered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mNetworkActive = NetworkUtils.isConnectionEnabled(context);
		LogUtils.log(Log.INFO, TAG, "Network active: " + mNetworkActive);
		final Intent local = new Intent(NetworkReceiver.ACTION_CONNECTIVITY_CHANGED);
		if (intent.getExtras() != null) {
			local.putExtras(intent.getExtras());
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(local);
	}

	@Override
	public boolean isRegistered() {
		return mRegistered;
	}

	@Override
	public boolean isNetworkActive() {
		return mNetworkActive;
	}
}
