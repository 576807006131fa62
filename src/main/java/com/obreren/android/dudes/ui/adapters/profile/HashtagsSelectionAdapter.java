/*
 * Lists hashtag pairs as check boxes, showing "#" plus the pair's string and tracking selection by
 * that string through the base adapter. Each bound check box stores its pair in its tag. When the
 * user toggles it, onCheckedChanged reads the pair back, reports it to onItemSelected and then
 * forwards the event to the optional listener. While the adapter is disabled, the toggle is
 * reverted instead.
 */
package com.obreren.android.dudes.ui.adapters.profile;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.obreren.android.R;
import com.obreren.android.api.model.dudes.HashtagsChoices.HashtagType;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.adapters.LuluSelectableItemsAdapter;

import java.util.List;

import javax.annotation.Nonnull;

public class HashtagsSelectionAdapter extends LuluSelectableItemsAdapter<Pair<String, HashtagType>> 
	implements OnCheckedChangeListener {

	private static final String TAG = HashtagsSelectionAdapter.class.getSimpleName();
	
	private OnCheckedChangeListener mListener;
	
	public HashtagsSelectionAdapter(@Nonnull LuluBaseActivity activity,
			@Nonnull List<Pair<String, HashtagType>> hashtags, OnCheckedChangeListener listener) {
		super(activity, hashtags, Integer.MAX_VALUE, null);
		mListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		/* If the view is null we create the cell */
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.layout_checkbox_white_pressed_blue_checked, null);
		}

		Pair<String, HashtagType> pair = getItem(position);
		String hashtagTitle = pair.first;
		
		// The tag carries the pair, so onCheckedChanged can tell which item a recycled check box
		// is showing.
		convertView.setTag(pair);
		CheckBox checkBox = (CheckBox) convertView;		
		// While the adapter is disabled, the check box takes its drawable state from its parent
		// instead of its own.
		checkBox.setDuplicateParentStateEnabled(!isEnabled());		
		// The listener is removed before setChecked, so that restoring the stored state of a
		// recycled row does not fire onCheckedChanged and record a selection the user never made.
		checkBox.setOnCheckedChangeListener(null);
		// The checked state is looked up by the same string getItemStringId returns.
		checkBox.setChecked(mSelectedItemsIds.contains(hashtagTitle));
		checkBox.setOnCheckedChangeListener(this);
		
		/* Filling the data. */
		checkBox.setText("#" + hashtagTitle);
		
		return convertView;
	}

	/**
	 * This method is invoked by the {@link CheckBox} inside each item.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (this.isEnabled()) {
			
			final Pair<String, HashtagType> item = (Pair<String, HashtagType>) buttonView.getTag();
			
			if (item != null) {
				this.onItemSelected(item, isChecked);
			}
			// The outside listener is told only after the adapter has recorded the selection.
			if (mListener != null) {
				mListener.onCheckedChanged(buttonView, isChecked);
			}
			
		} else {
			
			/* If we are disabled, we undo the eventual user selection */
			buttonView.setChecked(!isChecked);
		}
	}

	@Override
	public String getItemStringId(
			@Nonnull Pair<String, HashtagType> item) {
		// The string part of the pair is the selection key, so two pairs with the same string but
		// different types share one checked state.
		return item.first;
	}



}
