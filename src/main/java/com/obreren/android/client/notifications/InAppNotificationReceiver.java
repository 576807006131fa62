package com.obreren.android.client.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link BroadcastReceiver} that catches in-app notifications and displays
 * them to the user.
 */
public abstract class InAppNotificationReceiver extends BroadcastReceiver {

	/**
	 * Intent action for the In-app delivery of a GCM notification
	 */
	public static final String ACTION_NOTIFY_INAPP = "com.obreren.android.action.notifications.ACTION_INAPP";

	/**
	 * Listed in getFilter, but onReceive does not check the action, so any matching intent that
	 * has extras shows a badge.
	 */
	public static final String RATING_NOTIFICATION = "com.obreren.android.action.notifications.RATING_NOTIFICATION";

	@SuppressWarnings("unused")
	private final String TAG = InAppNotificationReceiver.class.getSimpleName();

	private final FragmentManager mFragmentManager;

	/**
	 * Creates a new {@link InAppNotificationReceiver} w/ the provided
	 * {@link FragmentManager}. This object will be used to show the dialogs
	 * received.
	 * 
	 * @param fm
	 *            the {@link FragmentManager} to use
	 */
	public InAppNotificationReceiver(@Nonnull final FragmentManager fm) {
		this.mFragmentManager = fm;
	}

	@Override
	public void onReceive(@Nonnull final Context context, @Nonnull final Intent intent) {
		// The extras become the fragment arguments unchanged, so the sender must put the
		// NotificationAction under the key InAppNotificationFragment reads; an intent without
		// extras is ignored.
		final Bundle extras = intent.getExtras();
		if (null != extras) {
			InAppNotificationFragment.show(mFragmentManager, extras);
		}
	}

	/**
	 * Shows the Rate Dialog and marks it as shown.
	 * 
	 * @param context
	 *            the context used to resolve the dialog strings
	 * @param userGender
	 *            the gender of the user, used to pick the dialog message
	 */
	public void showRateDialog(@Nonnull Context context, @Nullable BaseUserProfile.Gender userGender) {
		RateNotificationManager rateNotificationManager = 
				LuluApplication.get().getNotificationsManager().getRateNotificationManager();
		int messageResourceId;

		// Only MALE selects the dudes text; null or any other gender gets the girls text.
		if (userGender == BaseUserProfile.Gender.MALE) {
			messageResourceId = R.string.rating_dialog_message_dudes;
		}
		else {
			messageResourceId = R.string.rating_dialog_message_girls;
		}
		final RateNotificationManager.RatingAlertDialogFragment rateApp = RateNotificationManager.RatingAlertDialogFragment.newInstance(
				context.getString(R.string.rating_dialog_title),
				context.getString(messageResourceId),
				context.getString(R.string.rating_dialog_rate_button),
				context.getString(R.string.rating_dialog_cancel_button),
				null, 0);
		rateApp.show(mFragmentManager, null);
		// The flag is set as soon as show is requested, not when the user answers the dialog.
		rateNotificationManager.setRateDialogShown(true);
	}
	
	/**
	 * Called to show an in-app notification dialog.<br/>
	 * This method can be override to change the dialog to show for a certain
	 * notification code.
	 * 
	 * @param action
	 *            the action to show
	 * @return true if the dialog was shown, false otherwise
	 */
	protected boolean showViewUrlNotificationDialog(@Nonnull final NotificationAction action) {
		// The default always returns true, because show never reports a failure.
		return InAppViewUrlNotificationFragment.show(mFragmentManager, action);
	}

	/**
	 * Get an {@link IntentFilter} with matching actions already set.
	 * 
	 * @return an {@link IntentFilter} to use with this class
	 */
	public static IntentFilter getFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFY_INAPP);
		filter.addAction(RATING_NOTIFICATION);
		return filter;
	}
	
}
