package com.obreren.android.client.ui.adapters;

import android.annotation.SuppressLint;

import com.obreren.android.client.ui.activities.LuluBaseActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Base class {@link LuluArrayAdapter} for a selectable implementation of {@link T}
 * objects. Every object stored in this adapter can be selected by calling
 * {@link #onItemSelected(Object, boolean)}.
 */
@SuppressLint("ViewConstructor")
public abstract class LuluSelectableItemsAdapter<T>
						extends LuluArrayAdapter<T> {

	/**
	 * Allows to notify changes in the selection of the items of the adapter.
	 */
	public static interface OnItemSelectionChangedListener<T> {
		
		/** Called after the very first item is selected. */
		void onFirstItemSelected(@Nonnull T item);
		/** Called when selecting an item after the maximum has been reached. */
		void onMaxSelectedItems();
		/** Called on unchecking the very last item. */
		void onNothingSelected();
		/**
		 * Called after each item selection changes.
		 * 
		 * @param newSize the new size of the set of the selected items.
		 */
		void onSelectedItemsCountChanged(@Nonnull T item, int newSize);
		
	}
	
	/**
	 * The maximum number of items of this adapter that it is possible to
	 * simultaneously select in order to perform some action on all of them.
	 */
	@Nonnegative
	protected final int							mMaxSelectableItems;
	/**
	 * A local set of ids of the selected items. This could be used as
	 * outgoing/incoming data by toggling/accessing to the set.
	 */
	@Nonnull
	protected final HashSet<String>				mSelectedItemsIds;
	
	@CheckForNull
	private final OnItemSelectionChangedListener<T>	mSelectionListener;
	
	
	
	
	/**
	 * Public constructor
	 * @param activity
	 * @param objects
	 * @param maxSelectableItems
	 */
	public LuluSelectableItemsAdapter(
			@Nonnull LuluBaseActivity activity,
			@Nonnull List<T> objects,
			@Nonnegative int maxSelectableItems,
			@CheckForNull OnItemSelectionChangedListener<T> selectionListener) {
		super(activity, objects);
		
		mMaxSelectableItems = maxSelectableItems;
		mSelectionListener = selectionListener;
		mSelectedItemsIds = new HashSet<>();
	}

	/**
	 * It's safer to override remove since the user can remove items directly
	 * from the objects list.
	 */
	@Override
	public void remove(T object) {
		super.remove(object);
		// The removed item's id is dropped as well, so it no longer counts toward the maximum.
		mSelectedItemsIds.remove(getItemStringId(object));
	}

	@Override
	public void clear() {
		super.clear();
		mSelectedItemsIds.clear();
	}

	@Override
	public long getItemId(int position) {
		return (position < getCount()) ? getItem(position).hashCode() : 0;
	}
	
	/**
	 * FIXME convert item's id to String objects in a safer way
	 * @param item object
	 * @return the item id in form of a String
	 */
	public String getItemStringId(@Nonnull T item) {
		// Ids come from hashCode, so items with equal hash codes share one id and are selected and
		// unselected together.
		return String.valueOf(item.hashCode());
	}

	@Override
	public final boolean hasStableIds() {
		// ids are derived from the items' hash codes
		return true;
	}
	
	/**
	 * Gives access to the item selection set of ids. You can use this to set
	 * the selected items when you're refreshing rows.
	 * @return a not null set of ids
	 */
	@Nonnull
	public HashSet<String> getSelectedItemsIds() {
		// This is the live set, so changes made through it skip the maximum and the listener.
		return mSelectedItemsIds;
	}
	
	public void setSelectedItemsIds(@Nonnull Set<String> friendIds) {
		// Ids are added to the current selection rather than replacing it. Neither the maximum nor
		// the listener is involved.
		mSelectedItemsIds.addAll(friendIds);
	}

	@Nonnull
	public Set<T> getSelectedItems() {
		HashSet<T> selection = new HashSet<>(mSelectedItemsIds.size());
		for (final T item : mItems) {
			// The result contains only items currently in the adapter. Ids that match no item, and
			// null items, are left out.
			if (item != null && mSelectedItemsIds.contains(getItemStringId(item))) {
				selection.add(item);
			}
		}
		return selection;
	}
	
	public void selectAllItems() {
		for (final T item : mItems) {
			if (item != null) {
				// The maximum and the listener are not applied here.
				mSelectedItemsIds.add(getItemStringId(item));
			}
		}
	}
	
	public void unselectAllItems() {
		mSelectedItemsIds.clear();
	}
	
	/**
	 * Method called from subclasses to change the selection status of an
	 * item. Adds or removes the item id in {@link #mSelectedItemsIds}, as long
	 * as the maximum of selectable items allows it, and notifies the listener.
	 * @param item the selected/unselected item
	 * @param selected true if the item is meant to be selected, false otherwise
	 */
	protected void onItemSelected(@Nonnull final T item, final boolean selected) {
		final int prevSize = mSelectedItemsIds.size();
		final String itemId = getItemStringId(item);
		if (selected) {
			// The limit is checked before the add. At the maximum, even re-selecting an already
			// selected item reports onMaxSelectedItems, and a maximum of 0 rejects every
			// selection.
			if (prevSize < mMaxSelectableItems) {
				// The listener is told only when the set really changed, so selecting a selected
				// item again notifies nothing. onFirstItemSelected comes before the count update.
				if (mSelectedItemsIds.add(itemId) && mSelectionListener != null) {
					if (prevSize == 0) {
						mSelectionListener.onFirstItemSelected(item);
					}
					mSelectionListener.onSelectedItemsCountChanged(item,
							prevSize + 1);
				}
			} else if (mSelectionListener != null) {
				mSelectionListener.onMaxSelectedItems();
			}
		} else {
			if (mSelectedItemsIds.remove(itemId)
					&& mSelectionListener != null) {
				// A previous size of 1 means this removal emptied the selection.
				if (prevSize == 1) {
					mSelectionListener.onNothingSelected();
				}
				mSelectionListener.onSelectedItemsCountChanged(item,
						prevSize - 1);
			}
		}
	}
}
