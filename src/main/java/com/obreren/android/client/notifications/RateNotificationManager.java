/*
 * Tracks two rate-dialog flags: whether it was already shown and whether it should be shown next.
 * Each flag lives both in a volatile field and in shared preferences. The constructor loads both
 * flags from preferences, each setter updates its field and then commits, and showRateDialog
 * combines them. The nested dialog fragment opens the market page on its positive button, and on
 * cancel it marks the dialog as shown.
 */
package com.obreren.android.client.notifications;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.github.obreren.droid_utils.lib.DroidUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Keeps track of the status of the Rate Notification in a thread safe manner.
 */
@ThreadSafe
public class RateNotificationManager {

	public static final String RATE_DIALOG_SHOWN = "lulu_RatingDialogShown";
	public static final String SHOW_RATE_DIALOG_NEXT = "lulu_ShowDialogNext";

	private final SharedPreferences mSharedPreferences;
	/**
	 * Volatile so that a value set on one thread is seen by others, such as the notification
	 * builder threads that read getRateDialogShown.
	 */
	private volatile boolean mRateDialogShown;
	private volatile boolean mShowRateDialogNext;

	public RateNotificationManager(@Nonnull SharedPreferences sharedPrefs) {
		mSharedPreferences = sharedPrefs;
		// initialize filed from shared preferences
		mRateDialogShown = mSharedPreferences.getBoolean(RATE_DIALOG_SHOWN, false);
		// Missing keys default to false, so on a fresh install showRateDialog returns false until
		// setShowRateDialogNext(true) is called.
		mShowRateDialogNext = mSharedPreferences.getBoolean(SHOW_RATE_DIALOG_NEXT, false);
	}

	public boolean getRateDialogShown() {
		return mRateDialogShown;
	}

	public void setRateDialogShown(boolean value) {
		// The field is set before the preference write, so readers see the new value even before
		// commit finishes writing to disk.
		mRateDialogShown = value;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(RATE_DIALOG_SHOWN, value);
		editor.commit();
	}

	public boolean getShowRateDialogNext() {
		return mShowRateDialogNext;
	}

	public void setShowRateDialogNext(boolean value) {
		// Set to true by the notifications manager when a RATE_APP notification arrives while the
		// app is not in the foreground.
		mShowRateDialogNext = value;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(SHOW_RATE_DIALOG_NEXT, value);
		editor.commit();
	}

	/**
	 * @return true if Rate Dialog should be shown, false otherwise
	 */
	public boolean showRateDialog() {
		// For example, next=true and shown=false gives true; once a cancel sets shown=true, it
		// gives false whatever next holds.
		return mShowRateDialogNext && !mRateDialogShown;
	}

	public static class RatingAlertDialogFragment extends LuluAlertDialogFragment implements LuluAlertDialogFragment.AlertFragmentActionsListener {

		/**
		 * Uses LuluAlertDialogFragment arguments
		 * @param title
		 * @param message
		 * @param positiveButtonText
		 * @param negativeButtonText
		 * @param neutralButtonText
		 * @param iconId
		 * @return
		 */
		public static RatingAlertDialogFragment newInstance(String title,
				String message, String positiveButtonText, String negativeButtonText,
				String neutralButtonText, int iconId){
			final RatingAlertDialogFragment alertFragment = new RatingAlertDialogFragment();
			final Bundle args = putArgs(title, message, positiveButtonText, 
					negativeButtonText, neutralButtonText, iconId);
			alertFragment.setArguments(args);
			return alertFragment;        
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The fragment is its own actions listener, so the button callbacks below receive its
			// clicks; this runs on every creation, including recreation.
			setAlertFragmentActionsListener(this);
		}

		@Override
		public void onDialogDismiss(String actionPrimaryDialog) {
		}

		@Override
		public void onDialogCancel(String actionPrimaryDialog) {
		}

		// ------------------------------------------------------------//
		// ALERT FRAGMENT ACTION LISTENER //
		// ------------------------------------------------------------//

		@Override
		public void onPositiveClick(LuluAlertDialogFragment dialogFragment) {
			String packageName = LuluApplication.get().getPackageName();
			// Opens the store page for this app's package name before closing the dialog.
			startActivity(DroidUtils.getApplicationMarketPage(packageName));
			dismiss();
		}

		@Override
		public void onNegativeClick(LuluAlertDialogFragment dialogFragment) {
			dismiss();
		}

		@Override
		public void onNeutralClick(LuluAlertDialogFragment dialogFragment) {
			// no-op
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Notify that dialog has been shown, this way we won't show it
			// again.
			LuluApplication.get().getNotificationsManager()
					.getRateNotificationManager().setRateDialogShown(true);
			super.onCancel(dialog);
		}

		@Override
		public void onStart() {
			// A touch outside the dialog no longer cancels it, so onCancel above is reached only
			// through a real cancel such as the back key.
			getDialog().setCanceledOnTouchOutside(false);
			super.onStart();
		}

	}
}
