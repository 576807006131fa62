package com.github.obreren.droid_utils.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.annotation.Nonnull;

/**
 * Network state helpers.
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * @return true if there is an active network connected (or connecting)
	 */
	public static boolean isConnectionEnabled(@Nonnull Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		final NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}
}
