package com.obreren.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.obreren.android.R;
import com.obreren.android.api.model.wikidate.CardSorting;

/**
 * A dialog for age range options.
 */
public class AgeOptionsDialog extends DialogFragment {

	/**
	 * The listener is held only in this field and not in the fragment arguments. A fragment the
	 * system recreates has it null, and the null checks below cover that case.
	 */
	private GetAgeRangeListener mListener;

	/**
	 * Returns a new instance of AgeOptionsDialog.
	 * 
	 * @param onGetAgeRangeListener the listener to notify when an age range
	 *        is picked or the dialog is cancelled
	 * @return the new AgeOptionsDialog
	 */
	public static AgeOptionsDialog getInstance(
			GetAgeRangeListener onGetAgeRangeListener) {
		final AgeOptionsDialog dialogFragment = new AgeOptionsDialog();
		dialogFragment.mListener = onGetAgeRangeListener;

		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final String[] options = getResources().getStringArray(
																R.array.array_age_range_options);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
																		getActivity(),
																		android.R.layout.simple_list_item_1,
																		options);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.age_range_dialog_title))
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
				    	CardSorting sorting = null;
				        // Positions map in order to the six age range constants, so the order of
				        // array_age_range_options must match. An index above 5 leaves sorting
				        // null, but the display text is still passed on.
				        switch (which) {
				            case 0: sorting = CardSorting.AGE_RANGE_1; break;
				            case 1: sorting = CardSorting.AGE_RANGE_2; break;
				            case 2: sorting = CardSorting.AGE_RANGE_3; break;
				            case 3: sorting = CardSorting.AGE_RANGE_4; break;
				            case 4: sorting = CardSorting.AGE_RANGE_5; break;
				            case 5: sorting = CardSorting.AGE_RANGE_6; break;
				        }

						String displayText = options[which];

						if (mListener != null) {
							mListener.onAgeRangeSelected(sorting, displayText);
						}
					}
				});

		Dialog dialog = builder.create();

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only a real cancel, such as back or a touch outside, reaches this. Picking an item
		// dismisses the dialog without calling onCancelled.
		super.onCancel(dialog);
		if (mListener != null) {
            mListener.onCancelled();
        }
	}

	/**
	 * Listener for age range selections
	 */
	public interface GetAgeRangeListener {
		public void onAgeRangeSelected(CardSorting sorting, String namedSrting);
		public void onCancelled();
	}
}
