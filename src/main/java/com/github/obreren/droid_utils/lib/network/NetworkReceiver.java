package com.github.obreren.droid_utils.lib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.annotation.Nonnull;

/**
 * Receiver of the local connectivity broadcasts sent by
 * {@link ConnectionMonitor}. Register it with the LocalBroadcastManager using
 * {@link #getFilter()}.
 */
public abstract class NetworkReceiver extends BroadcastReceiver {

	/** Action of the local broadcast sent on connectivity changes */
	public static final String ACTION_CONNECTIVITY_CHANGED =
			"com.github.obreren.droid_utils.lib.network.CONNECTIVITY_CHANGED";

	@Nonnull
	public static IntentFilter getFilter() {
		return new IntentFilter(ACTION_CONNECTIVITY_CHANGED);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
		if (info != null && info.isConnected()) {
			onConnectionActive(info.getType());
		} else {
			onConnectionGone();
		}
	}

	/**
	 * @param networkType
	 *            the type of the active network (ConnectivityManager.TYPE_*)
	 */
	public abstract void onConnectionActive(int networkType);

	public abstract void onConnectionGone();
}
