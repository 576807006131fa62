package com.obreren.android.ui.fragments.wikidate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obreren.android.api.model.wikidate.CardSorting;
import com.obreren.android.client.ui.fragments.dialogs.LuluDialogFragment;
import com.obreren.android.client.utils.WikidateUtils;

import java.util.List;

/**
 * Sort cards dialog fragment
 */
public class SortGuysCardsDialogFragment extends LuluDialogFragment {

    /**
     * A callback interface that all activities containing this fragment must
     * implement to receive events.
     */
    public interface OnCardSortingSelectedListener {

	/**
	 * Called by {@link SortGuysCardsDialogFragment} for communicating the
	 * selected sorting.
	 * 
	 * @param selectedSorting
	 *            the selected sorting
	 */
	void onCardSortingSelected(CardSorting selectedSorting);
    }


    /**
     * Create the dialog with the given title and a predefined selected item
     * 
     * @param title
     *            the dialog title
     * @param selectedItem
     *            the selected item
     * @return the dialog
     */
    public static SortGuysCardsDialogFragment newInstance(
	    String title, int selectedItem) {
	SortGuysCardsDialogFragment frag = new SortGuysCardsDialogFragment();
	Bundle args = new Bundle();
	args.putString("title", title);
	args.putInt("selectedItem", selectedItem);
	frag.setArguments(args);
	return frag;
    }

    /**
     * Create the dialog with the given title and no predefined selected item
     * 
     * @param title
     *            the dialog title
     * @return the dialog
     */
    public static SortGuysCardsDialogFragment newInstance(String title) {
	// -1 leaves no choice preselected in the single-choice list.
	return newInstance(title, -1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

	// Dialog positions are indexes into this list. The selectedItem passed in and the clicked item
	// both refer to this order.
	final List<CardSorting> cardSortingList = CardSorting.getDefaultSortingValues();
	final CharSequence[] strings = new CharSequence[cardSortingList.size()];

	int i = 0;
	for (CardSorting cardSorting : cardSortingList) {
	    // The titles are filled in the same order as the list, so a clicked position maps straight
	    // back to its CardSorting.
	    strings[i] = getString(WikidateUtils.getSortingTitle(cardSorting));
	    i++;
	}

	String title = getArguments().getString("title");
	// newInstance always stores this value. getInt falls back to 0, the first choice, only if the
	// argument is absent.
	int selectedItem = getArguments().getInt("selectedItem");

	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	builder.setTitle(title);

	builder.setSingleChoiceItems(strings, selectedItem,
		new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int item) {

			CardSorting selectedSorting = cardSortingList.get(item);

			// Close the dialog and send to the attached activity
			// the selected sort
			dismiss();
			// The host activity must implement OnCardSortingSelectedListener. Otherwise this cast
			// throws ClassCastException.
			OnCardSortingSelectedListener callback = (OnCardSortingSelectedListener) getActivity();
			callback.onCardSortingSelected(selectedSorting);
		    }
		});

	AlertDialog alert = builder.create();

	return alert;
    }

}
