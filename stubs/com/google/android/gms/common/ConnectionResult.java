// Stand-in for com.google.android.gms.common.ConnectionResult of the retired Google Play services
// client API (no served play-services release has it). Holds a status code and an optional
// resolution PendingIntent.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {

	public static final int SUCCESS = 0;

	public static final int SERVICE_MISSING = 1;

	private final int mStatusCode;

	private final PendingIntent mResolution;

	public ConnectionResult(int statusCode, PendingIntent resolution) {
		mStatusCode = statusCode;
		mResolution = resolution;
	}

	public int getErrorCode() {
		return mStatusCode;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	/**
	 * Starts the resolution for a result delivered to the activity's onActivityResult.
	 */
	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		if (hasResolution()) {
			activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + mStatusCode + ", resolution=" + mResolution + "}";
	}
}
