/*
 * Shows an indeterminate ProgressDialog whose message comes from the fragment arguments:
 * newInstance packs the message with putArgs, and onCreateDialog reads it back under the same key.
 */
package com.obreren.android.client.ui.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.obreren.android.R;

public class LuluProgressDialogFragment extends LuluDialogFragment {

	protected static final String DIALOG_MESSAGE = "message";
	
	public static LuluProgressDialogFragment newInstance(String message) {
		final LuluProgressDialogFragment fragment = new LuluProgressDialogFragment();
		
		Bundle args = putArgs(message);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public static Bundle putArgs(String message) {
		Bundle args = new Bundle();
		args.putString(DIALOG_MESSAGE, message);
		
		return args;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(STYLE_NORMAL, R.style.Theme_Lulu_Dialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Expects arguments set through newInstance or putArgs; a null message gives a dialog with
		// no text.
		String message = getArguments().getString(DIALOG_MESSAGE);
		
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		
		return dialog;
	}

}
