package com.obreren.android.client.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.obreren.android.R;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An AlertDialog interface built into a DialogFragment.
 */
public class LuluAlertDialogFragment extends LuluDialogFragment {

	/*
	 * Bundle's args
	 */
	// Message
	protected static final String DIALOG_MESSAGE = "message";
	// Positive button text
	protected static final String DIALOG_POSITIVE_BUTTON_TEXT = "positive_button_text";
	// Negative button text
	protected static final String DIALOG_NEGATIVE_BUTTON_TEXT = "negative_button_text";
	// Neutral button text
	protected static final String DIALOG_NEUTRAL_BUTTON_TEXT = "neutral_button_text";
	// Icon
	protected static final String DIALOG_ICON = "iconId";

	/*
	 * Listener for handling user clicks on the Dialog buttons
	 */
	private AlertFragmentActionsListener mButtonClickListener;

	/**
	 * Handle events fired by the {@link DialogFragment}. Use a simple
	 * implementation to manage the dialog, or implement this to be able to
	 * dismiss the dialog manually.
	 */
	public interface AlertFragmentActionsListener extends DialogFragmentListener {

		/**
		 * This method will be invoked when the positive button is clicked
		 * 
		 * @param dialogFragment
		 *            the fragment of the dialog
		 */
		void onPositiveClick(@Nonnull LuluAlertDialogFragment dialogFragment);

		/**
		 * This method will be invoked when the negative button is clicked
		 * 
		 * @param dialogFragment
		 *            the fragment of the dialog
		 */
		void onNegativeClick(@Nonnull LuluAlertDialogFragment dialogFragment);

		/**
		 * This method will be invoked when the neutral button is clicked
		 * 
		 * @param dialogFragment
		 *            the fragment of the dialog
		 */
		void onNeutralClick(@Nonnull LuluAlertDialogFragment dialogFragment);

	}

	/**
	 * Handle dialog events as a simple alert implementation.
	 * <p>
	 * This is a helper provided to facilitate Alert Fragments management
	 */
	public static abstract class SimpleAlertFragmentActionsListener implements
			AlertFragmentActionsListener {

		/**
		 * By default the negative button dismisses, and neutral, cancel and dismiss do nothing, so
		 * a subclass only has to supply onPositiveClick.
		 */
		@Override
		public void onNegativeClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
			dialogFragment.dismiss();
		}

		@Override
		public void onNeutralClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
			return;
		}

		@Override
		public void onDialogCancel(String tag) {
			return;
		}

		@Override
		public void onDialogDismiss(String tag) {
			return;
		}
	}

	/**
	 * Returns a {@link LuluAlertDialogFragment} without any listener binding
	 * 
	 * @param title
	 *            the dialog title. Can be {@code null}
	 * @param message
	 *            the dialog message. Can be {@code null}
	 * @param positiveButtonText
	 *            the text of the positive button. If {@code null}, this button
	 *            won't be created
	 * @param negativeButtonText
	 *            the text of the negative button. Use {@code null} to not
	 *            create the negative button. Empty string "" to create the
	 *            negative button with text "Cancel"
	 * @param neutralButtonText
	 *            the text of the neutral button. If {@code null}, this button
	 *            won't be created
	 * @param iconId
	 *            the dialog icon's drawable resource id.
	 * @return a {@link LuluAlertDialogFragment}
	 */
	public static LuluAlertDialogFragment newInstance(@Nullable String title, @Nullable String message,
			@Nullable String positiveButtonText, @Nullable String negativeButtonText,
			@Nullable String neutralButtonText, int iconId) {
		LuluAlertDialogFragment f = new LuluAlertDialogFragment();

		// Arguments go through putArgs so the keys match what onBuildAlertDialog reads back.
		Bundle args = putArgs(title, message, positiveButtonText, negativeButtonText,
				neutralButtonText, iconId);
		f.setArguments(args);

		return f;
	}

	/**
	 * Returns a {@link LuluAlertDialogFragment} with negative button and without
	 * any listener binding
	 * 
	 * @param title
	 *            the dialog title. Can be {@code null}
	 * @param positiveButtonText
	 *            the text of the positive button. If {@code null}, this button
	 *            won't be created
	 * @param negativeButtonText
	 *            the negative button text. Use {@code null} to hide the button
	 * @param message
	 *            the dialog message. Can be {@code null}
	 * @param iconId
	 *            the dialog icon's drawable resource id
	 * @return a {@link LuluAlertDialogFragment}
	 */
	public static LuluAlertDialogFragment newInstance(@Nullable String title,
			@Nullable String message, @Nullable String positiveButtonText,
			@Nullable String negativeButtonText, int iconId) {

		// The neutral text is null, so no neutral button is built.
		return LuluAlertDialogFragment.newInstance(title, message, positiveButtonText,
				negativeButtonText, null, iconId);
	}

	/**
	 * Returns a {@link LuluAlertDialogFragment} with only positive button and
	 * without any listener binding
	 * 
	 * @param title
	 *            the dialog title. Can be {@code null}
	 * @param message
	 *            the dialog message. Can be {@code null}
	 * @return a {@link LuluAlertDialogFragment}
	 */
	public static LuluAlertDialogFragment newInstance(@Nullable String title, @Nullable String message) {

		// An empty positive text becomes the platform "OK" label in onBuildAlertDialog. Null
		// negative and neutral texts leave a single button.
		return LuluAlertDialogFragment.newInstance(title, message, "", null, null, 0);
	}

	/**
	 * Set a listener for buttons actions. Clients should implement this
	 * interface to handle the events.
	 * 
	 * @param listener
	 *            the listener which will receive events, or {@code null}.
	 */
	public void setAlertFragmentActionsListener(@Nullable AlertFragmentActionsListener listener) {
		// The listener lives only in this field, not in the arguments, so a recreated fragment has
		// none. Clicks then go to the target fragment or the activity.
		mButtonClickListener = listener;
	}

	/**
	 * Convenience method to put correct {@link Bundle} args for
	 * {@link LuluAlertDialogFragment} creation.
	 * <p>
	 * Clients should use this method instead of simply putting string args
	 * directly.
	 * <p>
	 * Then call {@link LuluAlertDialogFragment#setArguments(Bundle)} to get a usable
	 * Dialog
	 * 
	 * @param title
	 *            the dialog title. Can be {@code null}
	 * @param message
	 *            the dialog message. Can be {@code null}
	 * @param positiveButtonText
	 *            the text of the positive button. If {@code null}, this button
	 *            won't be created
	 * @param negativeButtonText
	 *            the text of the negative button. Use {@code null} to not
	 *            create the negative button. Empty string "" to create the
	 *            negative button with text "Cancel"
	 * @param neutralButtonText
	 *            the text of the neutral button. If {@code null}, this button
	 *            won't be created
	 * @param iconId
	 *            the dialog icon's drawable resource id
	 */
	public static Bundle putArgs(String title, String message, String positiveButtonText,
			String negativeButtonText, String neutralButtonText, int iconId) {

		// Null texts are stored as they are. onBuildAlertDialog reads null as "no button" and ""
		// as the platform default label. DIALOG_TITLE is inherited from LuluDialogFragment.
		Bundle args = new Bundle();
		// Title
		args.putString(DIALOG_TITLE, title);
		// Message
		args.putString(DIALOG_MESSAGE, message);
		// PositiveButtonText
		args.putString(DIALOG_POSITIVE_BUTTON_TEXT, positiveButtonText);
		// NegativeButtonText
		args.putString(DIALOG_NEGATIVE_BUTTON_TEXT, negativeButtonText);
		// NeutralButtonText
		args.putString(DIALOG_NEUTRAL_BUTTON_TEXT, neutralButtonText);
		// Icon resource id
		args.putInt(DIALOG_ICON, iconId);

		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set here so it is in place before onCreateDialog builds the dialog.
		setStyle(STYLE_NORMAL, R.style.Theme_Lulu_Dialog);
	}

	@Override
	public final AlertDialog onCreateDialog(Bundle savedInstanceState) {
		// This is final, so subclasses customize the dialog by overriding onBuildAlertDialog
		// instead.
		return onBuildAlertDialog().create();
	}

	/**
	 * This method builds an {@link AlertDialog} from the {@link Bundle} from
	 * {@link LuluAlertDialogFragment#onCreateDialog(Bundle)}.
	 * <p>
	 * Clients can override this method to build their own customized
	 * {@link AlertDialog}
	 * 
	 * @return an {@link android.app.AlertDialog.Builder} object for building a
	 *         default {@link AlertDialog}
	 */
	protected AlertDialog.Builder onBuildAlertDialog() {

		// /////////////////////////
		// READING ARGV
		// /////////////////////////

		Bundle argv = getArguments();
		// Requires arguments built by putArgs, because the Bundle is used without a null check.
		String title = argv.getString(DIALOG_TITLE);
		String message = argv.getString(DIALOG_MESSAGE);
		String positiveButtonText = argv.getString(DIALOG_POSITIVE_BUTTON_TEXT);
		// Only the exact empty string maps to the default label. Null still leaves the button out
		// below.
		if ("".equals(positiveButtonText)) {
			// Gets the default positive button text: "Ok"
			positiveButtonText = getString(android.R.string.ok);
		}
		String negativeButtonText = argv.getString(DIALOG_NEGATIVE_BUTTON_TEXT);
		if ("".equals(negativeButtonText)) {
			// Gets the default negative button text: "Cancel"
			negativeButtonText = getString(android.R.string.cancel);
		}
		String neutralButtonText = argv.getString(DIALOG_NEUTRAL_BUTTON_TEXT);
		// Reads as 0 when no icon key was stored.
		int iconId = argv.getInt(DIALOG_ICON, 0);

		// /////////////////////////
		// BUILDING ALERT DIALOG
		// /////////////////////////

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setIcon(iconId)
				.setTitle(title).setMessage(message);

		// Each button is added only when its text is non-null.
		if (positiveButtonText != null) {
			// Captured so that receivers get this fragment rather than the DialogInterface.
			final LuluAlertDialogFragment fragment = this;
			builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Posts the event to configured receiver for client
					// handling
					if (mButtonClickListener != null) {
						// Direct call
						mButtonClickListener.onPositiveClick(fragment);
					} else {
						// Dispatch order is the explicit listener, then the target fragment, then
						// the host activity. Only the first match is called, and the click is
						// dropped if none implements the interface. AlertDialog closes itself
						// after a button click.
						FragmentActivity activity = getActivity();
						Fragment targetFragment = getTargetFragment();
						if (targetFragment instanceof AlertFragmentActionsListener) {
							// Called from a fragment
							((AlertFragmentActionsListener) targetFragment)
									.onPositiveClick(fragment);
						} else if (activity instanceof AlertFragmentActionsListener) {
							// Called from an activity
							((AlertFragmentActionsListener) activity).onPositiveClick(fragment);
						}
					}
				}
			});
		}
		if (negativeButtonText != null) {
			final LuluAlertDialogFragment fragment = this;
			builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Posts the event to configured receiver for client
					// handling
					if (mButtonClickListener != null) {
						// Direct call
						mButtonClickListener.onNegativeClick(fragment);
					} else {
						// Same dispatch order as the positive button.
						FragmentActivity activity = getActivity();
						Fragment targetFragment = getTargetFragment();
						if (targetFragment instanceof AlertFragmentActionsListener) {
							// Called from a fragment
							((AlertFragmentActionsListener) targetFragment)
									.onNegativeClick(fragment);
						} else if (activity instanceof AlertFragmentActionsListener) {
							// Called from an activity
							((AlertFragmentActionsListener) activity).onNegativeClick(fragment);
						}
					}

				}
			});
		}
		if (neutralButtonText != null) {
			final LuluAlertDialogFragment fragment = this;
			builder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Posts the event to configured receiver for client
					// handling
					if (mButtonClickListener != null) {
						// Direct call
						mButtonClickListener.onNeutralClick(fragment);
					} else {
						// Same dispatch order as the positive button.
						FragmentActivity activity = getActivity();
						Fragment targetFragment = getTargetFragment();
						if (targetFragment instanceof AlertFragmentActionsListener) {
							// Called from a fragment
							((AlertFragmentActionsListener) targetFragment)
									.onNeutralClick(fragment);
						} else if (activity instanceof AlertFragmentActionsListener) {
							// Called from an activity
							((AlertFragmentActionsListener) activity).onNeutralClick(fragment);
						}
					}

				}
			});
		}
		return builder;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// super.onCancel has already told the activity, if it implements DialogFragmentListener.
		// The listener is told after it.
		if (mButtonClickListener != null) {
			mButtonClickListener.onDialogCancel(getTag());
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// super.onDismiss has already told the activity, if it implements DialogFragmentListener.
		// The listener is told after it.
		if (mButtonClickListener != null) {
			mButtonClickListener.onDialogDismiss(getTag());
		}
	}
}
