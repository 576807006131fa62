/*
 * Carries one notification's data (pending intent, code, uri, type, texts, image key, button
 * labels and id) from where it is built to where it is shown, including across intent extras as a
 * Parcelable. The value constructor fills every field directly, while the parcel constructor and
 * writeToParcel must handle the fields in the same order, because a Parcel is read back by
 * position. The image key is the one field read with the application class loader. If that read
 * fails, the error is reported silently and logged, and the key is left null.
 */
package com.obreren.android.client.notifications;

import android.app.PendingIntent;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.acra.ACRA;

/**
 * A simple wrapper to be used to send actions to the {@link Activity}
 */
public class NotificationAction implements Parcelable {

	private static final String TAG = NotificationAction.class.getSimpleName();

	private final PendingIntent mPendingIntent;

	private final String mNotificationCode;

	private final String mUri;

	private final NotificationType mNotificationType;

	private final String mTitleText;

	private final String mMessageText;

	private final String mId;

	/**
	 * This is a Parcelable so we have to wrap it inside the outer parcelable
	 */
	private final CacheUrlKey mImageKey;

	private final String mOkMessage;
	private final String mCancelMessage;

	public NotificationAction(@Nonnull PendingIntent pendingIntent,
			@Nullable String code, @Nullable String uri,
			@Nonnull NotificationType notificationType,
			@Nullable String titleText, @Nullable String messageText,
			@Nullable CacheUrlKey imageUrl,
			@Nullable String okMessage,
			@Nullable String cancelMessage,
			@Nullable String id) {
		mPendingIntent = pendingIntent;
		mNotificationCode = code;
		mUri = uri;
		mNotificationType = notificationType;
		mTitleText = titleText;
		mMessageText = messageText;
		mImageKey = imageUrl;
		mOkMessage = okMessage;
		mCancelMessage = cancelMessage;
		mId = id;
	}

	/**
	 * Creates an instance from a Parcel. This constructor should only be called
	 * by the {@link #CREATOR}
	 */
	public NotificationAction(@Nonnull Parcel source) {
		// PendingIntent is a platform class, so a null loader is enough here, unlike the image key
		// below, whose class comes from the app's own library.
		mPendingIntent = source.readParcelable(null);
		mNotificationCode = source.readString();
		mUri = source.readString();
		// The type is written with writeSerializable, so it is read the same way and cast back to
		// the enum.
		mNotificationType = (NotificationType) source.readSerializable();
		mTitleText = source.readString();
		mMessageText = source.readString();
		// Starts as null so that a BadParcelableException caught below leaves the action without
		// an image, and the exception never reaches the caller.
		CacheUrlKey imageKey = null;
		try {
			ClassLoader classLoader = LuluApplication.get().getClassLoader();
			imageKey = source.readParcelable(classLoader);
		} catch (BadParcelableException e) {
			ACRA.getErrorReporter().handleSilentException(e);
			LogUtils.logException(TAG, "Exception while unmarshalling CacheUrlKey", e);
		}
		mImageKey = imageKey;
		// The rest must follow the order in writeToParcel: ok text, then cancel text, then id.
		mOkMessage = source.readString();
		mCancelMessage = source.readString();
		mId = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order written: pending intent, code, uri, type, title, message, image key, ok, cancel,
		// id; any change here must be mirrored in the parcel constructor.
		dest.writeParcelable(mPendingIntent, 0);
		dest.writeString(mNotificationCode);
		dest.writeString(mUri);
		dest.writeSerializable(mNotificationType);
		dest.writeString(mTitleText);
		dest.writeString(mMessageText);
		dest.writeParcelable(mImageKey, 0);
		dest.writeString(mOkMessage);
		dest.writeString(mCancelMessage);
		dest.writeString(mId);
	}

	@Nonnull
	public PendingIntent getPendingIntent() {
		return mPendingIntent;
	}

	@CheckForNull
	public String getNotificationCode() {
		return mNotificationCode;
	}

	@CheckForNull
	public String getUri() {
		return mUri;
	}

	@Nonnull
	public NotificationType getNotificationType() {
		return mNotificationType;
	}

	@Nonnull
	public String getTitleText() {
		return mTitleText;
	}

	@CheckForNull
	public String getMessageText() {
		return mMessageText;
	}

	@CheckForNull
	public CacheUrlKey getImageKey() {
		return mImageKey;
	}
	
	@CheckForNull
	public String getOkMessage() {
		return mOkMessage;
	}
	
	@CheckForNull
	public String getCancelMessage() {
		return mCancelMessage;
	}
	
	@CheckForNull
	public String getId() {
		return mId;
	}

	//--------------------------------------------------------//
	// NotificationType:
	//--------------------------------------------------------//

	/**
	 * The notification type is important to understand how to handle the
	 * notification itself.
	 */
	public enum NotificationType {
		/**
		 * Normal opening notification uses the uri property to know the
		 * intent that should be opened.
		 */
		NORMAL, DIALOG, RATE_APP
	}

	/**
	 * Needed by the Parcelable contract so that an action put into an intent extra, such as
	 * EXTRA_NOTIFICATION_ACTION, can be rebuilt on the receiving side.
	 */
	public static final Parcelable.Creator<NotificationAction> CREATOR = new Parcelable.Creator<NotificationAction>() {

		@Override
		public NotificationAction createFromParcel(Parcel source) {
			return new NotificationAction(source);
		}

		@Override
		public NotificationAction[] newArray(int size) {
			return new NotificationAction[size];
		}
	};
}
