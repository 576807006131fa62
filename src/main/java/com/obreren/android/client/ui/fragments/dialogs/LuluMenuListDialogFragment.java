package com.obreren.android.client.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obreren.android.R;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * This class provides a menu-based implementation built inside a
 * {@link DialogFragment}.
 * <p>
 * An
 * {@link android.widget.AdapterView.OnItemClickListener OnItemClickListener}
 * and a cancel button click listener will be linked with the obtained
 * {@link AlertDialog}
 */
public abstract class LuluMenuListDialogFragment extends LuluDialogFragment implements
		AdapterView.OnItemClickListener, DialogInterface.OnShowListener {

	/**
	 * Use this key to set the text to display as a title in the dialog.
	 */
	public static final String TITLE = "title";

	/**
	 * Use this key to set the visibility flag of the cancel button. By default
	 * the cancel button is shown.
	 */
	public static final String SHOW_CANCEL_BUTTON = "show_cancel_button";

	/**
	 * The current title.
	 */
	private CharSequence mTitle;

	private LuluArrayAdapter<String> mAdapter;
	/**
	 * Contains all menu options to show in the dialog.
	 */
	private final List<CharSequence> mMenuOptionsList = new ArrayList<CharSequence>();
	/**
	 * Stays false when there are no arguments at all. When a Bundle exists, a missing key reads as
	 * true.
	 */
	private boolean mIsCancelVisible;

	public void setAdapter(LuluArrayAdapter<String> adapter) {
		mAdapter = adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		// Without arguments the title stays null and the cancel button stays hidden.
		if (arguments != null) {
			mTitle = arguments.getCharSequence(TITLE);
			mIsCancelVisible = arguments.getBoolean(SHOW_CANCEL_BUTTON, true);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (mTitle != null) {
			builder.setTitle(mTitle);
		}
		if (mAdapter != null) {
			// A set adapter takes precedence, and buildItemsList is then never called. The click
			// listener is null because item clicks are wired in onShow.
			builder.setAdapter(mAdapter, null);
		} else {
			// The options list is cleared before each build, so every build starts from an empty
			// list.
			CharSequence[] dialogOptions = buildItemsArray();
			builder.setItems(dialogOptions, null);
		}
		// The null listener here is replaced in onShow, where the cancel click calls
		// actionCompleted.
		if (mIsCancelVisible) {
			// Just dismisses the dialog
			builder.setNegativeButton(getString(R.string.cancel), null);
		}

		Dialog dialog = builder.create();
		// The list view and the buttons exist only once the dialog is shown, so they are wired up
		// in onShow.
		dialog.setOnShowListener(this);
		return dialog;
	}

	/**
	 * Override this method to build the menu list items. Items should be
	 * appended to the supplied reference to the {@link #mMenuOptionsList}.
	 * 
	 * @param optionsList
	 *            the options list which will be converted to the menu list
	 *            adapter.
	 */
	public abstract void buildItemsList(List<CharSequence> optionsList);

	/**
	 * Returns a reference to the options contained in the menu list.
	 * 
	 * @return the options list
	 */
	protected final List<CharSequence> getOptionsListMenu() {
		// Returns the live list, not a copy, so changes show up in the next array that is built.
		return mMenuOptionsList;
	}

	/**
	 * Build an array of list "select" options to display dialog with.
	 */
	private CharSequence[] buildItemsArray() {
		// Starts the building process to get a reference to the items list
		mMenuOptionsList.clear();
		buildItemsList(mMenuOptionsList);

		CharSequence[] dialogOptions = mMenuOptionsList
				.toArray(new CharSequence[mMenuOptionsList.size()]);

		return dialogOptions;
	}

	/**
	 * Exiting the dialog. Can be overridden to get notified when the cancel
	 * button is clicked.
	 */
	@OverridingMethodsMustInvokeSuper
	protected void actionCompleted() {
		// Overrides must call super to keep the dialog closing on cancel.
		dismiss();
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Button b = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
		ListView menuList = ((AlertDialog) dialog).getListView();
		// Item clicks are routed to this fragment's onItemClick, which subclasses implement.
		menuList.setOnItemClickListener(this);

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionCompleted();
			}
		});

	}
}
