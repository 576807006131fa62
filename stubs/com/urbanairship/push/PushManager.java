// Stand-in for com.urbanairship.push.PushManager of the Urban Airship Android SDK 3.x (not published
// in any reachable registry). It registers with no server: it keeps the push switch, tags and a
// locally generated GCM id, and it can hand a push to the app's intent receiver the way the SDK
// does, through an explicit broadcast.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

	private static final String TAG = "UA PushManager";

	/** Broadcast to the intent receiver when a push arrives; the extras are the push payload. */
	public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";

	/** Broadcast to the intent receiver when the user opens a push notification. */
	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

	/** The id of a delivered push, added when the payload has none. */
	public static final String EXTRA_PUSH_ID = "com.urbanairship.push.PUSH_ID";

	private static final PushManager sShared = new PushManager();

	private boolean mPushEnabled;

	private final Set<String> mTags = new HashSet<String>();

	private String mGcmId;

	private Class<? extends BroadcastReceiver> mIntentReceiver;

	private PushManager() {
	}

	public static PushManager shared() {
		return sShared;
	}

	/**
	 * Turns push on. The first time, a local GCM id is generated in place of the GCM registration.
	 */
	public static void enablePush() {
		synchronized (sShared) {
			sShared.mPushEnabled = true;
			if (sShared.mGcmId == null) {
				sShared.mGcmId = "ua-gcm-" + UUID.randomUUID().toString();
			}
		}
	}

	/**
	 * Turns push off; pushes delivered from now on are dropped. Tags and id are kept.
	 */
	public static void disablePush() {
		synchronized (sShared) {
			sShared.mPushEnabled = false;
		}
	}

	/**
	 * @return a mutable copy of the current tags; changes apply only once passed to setTags.
	 */
	public synchronized Set<String> getTags() {
		return new HashSet<String>(mTags);
	}

	public synchronized void setTags(Set<String> tags) {
		mTags.clear();
		mTags.addAll(tags);
	}

	public synchronized void setAlias(String alias) {
	}

	/**
	 * @return the GCM id, or null before push was first enabled.
	 */
	public synchronized String getGcmId() {
		return mGcmId;
	}

	/**
	 * Sets the app's receiver that gets {@link #ACTION_PUSH_RECEIVED} and
	 * {@link #ACTION_NOTIFICATION_OPENED} broadcasts.
	 */
	public synchronized void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		mIntentReceiver = receiver;
	}

	/**
	 * Hands a received push to the app, as the SDK does when GCM delivers one: an explicit
	 * {@link #ACTION_PUSH_RECEIVED} broadcast to the intent receiver whose extras are the push
	 * payload (e.g. id, code, uri, title, message). Nothing is delivered while push is disabled or
	 * no intent receiver is set.
	 *
	 * @return true if the broadcast was sent
	 */
	public boolean deliverPush(Bundle payload) {
		return broadcast(ACTION_PUSH_RECEIVED, payload, true);
	}

	/**
	 * Tells the app that the user opened the notification of a push: an explicit
	 * {@link #ACTION_NOTIFICATION_OPENED} broadcast to the intent receiver with the push payload.
	 * Unlike deliverPush this does not depend on push being enabled.
	 *
	 * @return true if the broadcast was sent
	 */
	public boolean openNotification(Bundle payload) {
		return broadcast(ACTION_NOTIFICATION_OPENED, payload, false);
	}

	private boolean broadcast(String action, Bundle payload, boolean onlyIfEnabled) {
		final Class<? extends BroadcastReceiver> receiver;
		synchronized (this) {
			if (onlyIfEnabled && !mPushEnabled) {
				Log.w(TAG, "Push is disabled, dropping " + action);
				return false;
			}
			receiver = mIntentReceiver;
		}
		if (receiver == null) {
			Log.w(TAG, "No intent receiver set, dropping " + action);
			return false;
		}
		final Context context = UAirship.shared().getApplicationContext();
		if (context == null) {
			throw new IllegalStateException("UAirship.takeOff must be called before delivering a push");
		}
		final Intent intent = new Intent(action);
		intent.setClass(context, receiver);
		if (payload != null) {
			intent.putExtras(payload);
		}
		if (!intent.hasExtra(EXTRA_PUSH_ID)) {
			intent.putExtra(EXTRA_PUSH_ID, UUID.randomUUID().toString());
		}
		context.sendBroadcast(intent);
		return true;
	}
}
