/*
 * Forwards a dialog's cancel and dismiss events, keyed by the fragment tag, to the host activity
 * when it implements DialogFragmentListener, and then lets the support DialogFragment handle them.
 * Subclasses also get the host cast to LuluActivity and the application's tracking tool.
 */
package com.obreren.android.client.ui.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.obreren.android.LuluApplication;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.activities.LuluActivity;

import javax.annotation.Nonnull;

/**
 * Base implementation of Dialog features.
 */
public class LuluDialogFragment extends DialogFragment {

	/**
	 * Shared with subclasses, which write and read the title argument under this key.
	 */
	protected static final String DIALOG_TITLE = "title";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		FragmentActivity activity = getActivity();
		// A host that does not implement the listener gets no notification and no error.
		if (activity instanceof DialogFragmentListener) {
			((DialogFragmentListener) activity).onDialogCancel(getTag());
		}
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		FragmentActivity activity = getActivity();
		if (activity instanceof DialogFragmentListener) {
			((DialogFragmentListener) activity).onDialogDismiss(getTag());
		}
		super.onDismiss(dialog);
	}

	/**
	 * Receives cancel and dismiss events of the dialog.
	 */
	public interface DialogFragmentListener {
		public void onDialogCancel(String tag);

		public void onDialogDismiss(String tag);
	}

	/**
	 * Throws ClassCastException if the host is not a LuluActivity, and returns null while the
	 * fragment is detached.
	 */
	protected final LuluActivity getLuluActivity() {
		return (LuluActivity) getActivity();
	}

	@Nonnull
	protected final LuluTrackingTool getTrackingTool() {
		return LuluApplication.get().getLuluTrackingTool();
	}

}
