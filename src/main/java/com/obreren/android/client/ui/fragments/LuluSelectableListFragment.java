/*
 * Puts the list into multiple-choice mode and sends item-selection events to this fragment, which
 * leaves both selection callbacks abstract, so each subclass must handle them. The adapter
 * accessor narrows the parent's adapter to the selectable-items adapter type.
 */
package com.obreren.android.client.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;

import com.obreren.android.client.ui.adapters.LuluSelectableItemsAdapter;

/**
 * Base {@link ListView} fragment that shows a list of selectable items
 * 
 */
public abstract class LuluSelectableListFragment extends LuluListFragment
		implements OnItemSelectedListener {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemSelectedListener(this);
	}


	@Override
	public LuluSelectableItemsAdapter<?> getListAdapter() {
		// The cast throws ClassCastException if some other adapter type was installed on the list.
		return (LuluSelectableItemsAdapter<?>) super.getListAdapter();
	}


	@Override
	public abstract void onItemSelected(AdapterView<?> parent, View view,
			int position, long id);


	@Override
	public abstract void onNothingSelected(AdapterView<?> parent);


}
