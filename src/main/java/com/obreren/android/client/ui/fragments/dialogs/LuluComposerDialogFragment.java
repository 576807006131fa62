package com.obreren.android.client.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import javax.annotation.Nullable;

/**
 * A simple {@link EditText} Dialog.
 * <p>
 * Provides buttons for handling user text input. Composed text and button
 * clicks are received from an instance of {@link AlertFragmentActionsListener}.
 */
public class LuluComposerDialogFragment extends LuluAlertDialogFragment {

	/**
	 * Stored in the same arguments Bundle as the keys written by putArgs.
	 */
	protected static final String DIALOG_COMPOSER_TEXT = "composer_text";

	private EditText mComposerEditText;

	private InputFilter mInputFilter;

	/**
	 * Returns a {@link LuluComposerDialogFragment} without any listener binding
	 * 
	 * @param title
	 *            the dialog title. Can be {@code null}
	 * @param composerDefaultText
	 *            the initial text of the edit text. Can be {@code null}
	 * @param positiveButtonText
	 *            the text of the positive button. If {@code null}, this button
	 *            won't be created
	 * @param negativeButtonText
	 *            the text of the negative button. Use {@code null} to not
	 *            create the negative button. Empty string "" to create the
	 *            negative button with text "Cancel"
	 * @return a {@link LuluComposerDialogFragment}
	 */
	public static LuluComposerDialogFragment newInstance(@Nullable String title,
			@Nullable String composerDefaultText, @Nullable String positiveButtonText,
			@Nullable String negativeButtonText) {

		LuluComposerDialogFragment f = new LuluComposerDialogFragment();

		// There is no message or neutral button, because the dialog body is the EditText set in
		// onBuildAlertDialog.
		Bundle args = LuluAlertDialogFragment.putArgs(title, null, positiveButtonText,
				negativeButtonText, null, -1);
		args.putString(DIALOG_COMPOSER_TEXT, composerDefaultText);
		f.setArguments(args);

		return f;
	}

	@Override
	protected AlertDialog.Builder onBuildAlertDialog() {
		// The parent builds the title and buttons first, then the EditText is set as the dialog
		// view.
		AlertDialog.Builder alertDialog = super.onBuildAlertDialog();

		// A new EditText is made on every build, so getComposerText reads only the latest dialog.
		mComposerEditText = new EditText(getActivity());
		String defaultText = getArguments().getString(DIALOG_COMPOSER_TEXT);
		mComposerEditText.setText(defaultText);
		// Moves the cursor to the end of the text
		mComposerEditText.setSelection(defaultText != null ? defaultText.length() : 0);

		// A filter set before the dialog was built is applied here. setInputFilter handles one set
		// afterwards.
		if (mInputFilter != null) {
			mComposerEditText.setFilters(new InputFilter[] { mInputFilter });
		}
		// Sets the composer input type flags
		mComposerEditText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// Sets the contained EditText
		alertDialog.setView(mComposerEditText);

		showKeyboard();

		return alertDialog;
	}

	/**
	 * Shows keyboard on start up
	 */
	private void showKeyboard() {
		// Posted so the keyboard request runs after the dialog has been built around the EditText.
		mComposerEditText.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getLuluActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mComposerEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	/**
	 * Returns the text written inside this instance of Composer dialog.
	 */
	public final String getComposerText() {
		// Returns null until the dialog has been built.
		return mComposerEditText != null ? mComposerEditText.getText().toString() : null;
	}

	/**
	 * Sets an InputFilter that will be applied to the writing area of the
	 * composer dialog
	 */
	public void setInputFilter(InputFilter filter) {
		mInputFilter = filter;
		// Applies the filter to an existing EditText, replacing any filters it already had.
		if (mComposerEditText != null) {
			mComposerEditText.setFilters(new InputFilter[] { mInputFilter });
		}
	}
}
