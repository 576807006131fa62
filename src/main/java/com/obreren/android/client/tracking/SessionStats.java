package com.obreren.android.client.tracking;

/**
 * Counters of one app session, reported by {@link SessionTracking} when the session ends.
 */
public abstract class SessionStats {

	/** When false, the subclasses don't count anything */
	protected final boolean mTrackingEnabled;

	private final long mOpeningTimeStamp;
	private boolean mReceivedPushNotification;

	public SessionStats(boolean trackingEnabled) {
		mTrackingEnabled = trackingEnabled;
		mOpeningTimeStamp = System.currentTimeMillis();
	}

	/**
	 * @return When the session started, in milliseconds
	 */
	public long getOpeningTimeStamp() {
		return mOpeningTimeStamp;
	}

	public boolean hasReceivedPushNotification() {
		return mReceivedPushNotification;
	}

	/** A push notification arrived during this session */
	public void setReceivedPushNotification() {
		mReceivedPushNotification = true;
	}
}
