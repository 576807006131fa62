package com.obreren.android.client.ui.fragments.dialogs;

import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This could be used to manage one-off dialogs (e.g.: warnings). The user will
 * be notified with the message just one time, ever.<br>
 * For instance, in an use case: <br>
 * 1) user opens the app <br>
 * 2) the warning message is shown <br>
 * 3) the user clicks on ok and the dialog will be dismissed. <br>
 * The warning won't be shown again: not the next time the app is opened nor
 * ever.
 * 
 */
@Nonnull
@NotThreadSafe
public class OneOffDialogManager {

	private final SharedPreferences mPreferences;
	private final String mAlertId;

	/**
	 * The alert id is used both as the preference key suffix and as the fragment tag, so two
	 * alerts sharing an id also share one shown flag.
	 */
	public OneOffDialogManager(SharedPreferences preferences, String alertId) {
		mPreferences = preferences;
		mAlertId = alertId;
	}

	/**
	 * Checks whether the dialog was already shown (means that the dialog will
	 * not be shown again)
	 * 
	 * @return true if the dialog was already shown
	 */
	public boolean alreadyShown() {
		// Only the key's presence is checked, so the stored value never matters; the key must
		// match the one written in showDialog.
		return mPreferences.contains("lulu_" + mAlertId);
	}

	/**
	 * Calling this method, the dialog is then shown and will not be shown
	 * anymore in the future
	 * 
	 * @param fm
	 *            the {@link FragmentManager} to use to show the
	 *            {@link DialogFragment}
	 * @param alertTitle
	 *            the title of the message, may be null
	 * @param alertMessage
	 *            the message to show
	 * @param positiveLabel
	 *            the label of the positive button
	 * @param negativeLabel
	 *            the label of the negative button
	 * @return the alert dialog
	 */
	public DialogFragment showDialog(@Nonnull FragmentManager fm,
			@Nullable String alertTitle, String alertMessage,
			String positiveLabel, String negativeLabel) {

		final LuluAlertDialogFragment alertDialog = LuluAlertDialogFragment
				.newInstance(alertTitle, alertMessage, positiveLabel,
						negativeLabel, -1);
		// The flag is written right after show is called, not when the user presses a button, so a
		// dialog dismissed in any way still counts as shown.
		alertDialog.show(fm, mAlertId);
		// Save in preferences that the alert is already shown
		mPreferences
				.edit()
				.putBoolean("lulu_" + mAlertId,
						Boolean.TRUE).commit();
		return alertDialog;
	}
}
