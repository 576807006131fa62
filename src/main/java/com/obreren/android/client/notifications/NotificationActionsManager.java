package com.obreren.android.client.notifications;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Global manager that can be used to react to opening of the Lulu notification.
 * 
 */
@ThreadSafe
public enum NotificationActionsManager {
	/**
	 * As a single enum constant this is the only instance per process.
	 */
	INSTANCE;

    private static final String TAG = NotificationActionsManager.class
    		.getSimpleName();

	/**
	 * The instance of {@link NotificationActionObserver} to notify when a
	 * notification is actioned.
	 */
	@Nullable
	private NotificationActionObserver mObserver;

	public static NotificationActionsManager get() {
		return INSTANCE;
	}

	/**
	 * Call this to notify the {@link NotificationActionObserver} listener when
	 *  Lulu's notification icon has been actioned.
	 * <p>
	 * We need to keep an instance to call this method when an action happens.
	 * We can use this instance either for calling this method and unregister
	 * it.
	 */
	public void registerObserver(@Nonnull NotificationActionObserver observer) {
		// There is one observer slot, so registering replaces any previous observer.
		mObserver = observer;
		LogUtils.log(Log.DEBUG, TAG, "NotificationActionsManager observer registered");
	}

	/**
	 * Resets the observer field. Therefore a call to
	 * {@link #onNotificationOpened(String)} will send no action to any observer
	 * unless one is registered again with {@link #registerObserver(NotificationActionObserver)}
	 */
	public void unregisterObserver() {
		// This clears the slot whoever registered it.
		mObserver = null;
		LogUtils.log(Log.DEBUG, TAG, "NotificationActionsManager observer unregistered");
	}

	/**
	 * To be called when a notification has been actioned.
	 */
	public void onNotificationOpened(@Nullable String itemId) {
		// Call other listeners which are registered
		if (mObserver != null) {
			// With no observer registered the event is dropped, not queued.
			mObserver.onNotificationOpened(itemId);
		}
	}

	/**
	 * To be called when a notification has been received.
	 */
	public void onNotificationReceived() {
		// Call other listeners which are registered
		if (mObserver != null) {
			mObserver.onNotificationReceived();
		}
	}

	//--------------------------------------------------------//
	// OBSERVER 
	//--------------------------------------------------------//

	/**
	 * The main listener of this class.
	 * <p>
	 * Unless an observer has been registered, the notification opening
	 * actions won't be received.
	 */
	public static interface NotificationActionObserver {
		/**
		 * Sends the id of the opened notification.
		 */
		public void onNotificationOpened(@Nonnull String itemId);
		
		/**
		 * Called when a notification has been received.
		 */
		public void onNotificationReceived();
	}

}
