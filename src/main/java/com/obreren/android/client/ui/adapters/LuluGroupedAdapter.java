package com.obreren.android.client.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.google.common.annotations.Beta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generic adapter for a ListView with a multiple select button in the group.
 * 
 * @param <E>
 *            The element to be displayed.
 */
@Beta
public abstract class LuluGroupedAdapter<E> extends LuluExpandableListAdapter<E> {

	/**
	 * Only the initial capacity of mCacheUrlKeys, not a limit.
	 */
	protected static final int LOCAL_CACHES_INITIAL_SIZE = 50;

	protected boolean mIsChildSelectable = false;
	protected final Set<E> mSelectedItems;
	protected OnGroupHeaderButtonClickListener mListener;

	protected final Map<String, CacheUrlKey> mCacheUrlKeys = new HashMap<String, CacheUrlKey>(
			LOCAL_CACHES_INITIAL_SIZE);

	/** A list of lists, one for each group, which contains the children. */
	private final SparseArray<List<E>> mGroups;

	/** The comparator to use to sort the children groups. */
	private Comparator<E> mComparator;

	/**
	 * The default constructor for the adapter.
	 * 
	 * @param context
	 *            The application's context.
	 * @param groupsNumber
	 *            The number of groups for this adapter. All the internal arrays
	 *            to store the elements will be initialized with this number.
	 * @param comparator
	 *            The comparator to sort the list of children.
	 * @param initLists
	 *            Boolean flag to specify whether create and initialize a list
	 *            for each one of the <b>groupsNumber</b> groups.
	 */
	public LuluGroupedAdapter(final Context context,
			final int groupsNumber,
			final Comparator<E> comparator,
			final boolean initLists) {
		super(context);

		mGroups = new SparseArray<List<E>>(groupsNumber);
		// With initLists false, every group must be supplied through setGroupList before
		// addChildren, sortGroup, clear or the count and child getters run. Otherwise get()
		// returns null and the call throws NullPointerException.
		if (initLists) {
			initLists(groupsNumber);
		}
		mSelectedItems = new HashSet<E>();
		mComparator = comparator;
	}

	/**
	 * Alternative constructor where all the lists are always initialized.
	 * 
	 * @param context
	 *            The application's context.
	 * @param groupsNumber
	 *            The number of groups for this adapter. All the internal arrays
	 *            to store the elements will be initialized with this number.
	 * @param comparator
	 *            The comparator to sort the list of children.
	 */
	public LuluGroupedAdapter(final Context context, final int groupsNumber,
			final Comparator<E> comparator) {
		this(context, groupsNumber, comparator, true);
	}

	/**
	 * Initializes the inner lists for the given number of groups to show.
	 * 
	 * @param groupsNumber
	 *            See {@link LuluGroupedAdapter#LuluGroupedAdapter(Context, int, Comparator, boolean)
	 *            LuluGroupedAdapter} constructor.
	 */
	private void initLists(final int groupsNumber) {
		for (int i = 0; i < groupsNumber; i++) {
			mGroups.put(i, new ArrayList<E>());
		}
	}

	/**
	 * Get the set of selected items.
	 * 
	 * @return The set containing the elements that were selected so far.
	 */
	public Set<E> getSelectedItems() {
		// Returns the live set, so callers' changes alter the adapter's selection.
		return mSelectedItems;
	}

	/**
	 * Sets initial selection. Data will be saved on the set internally and
	 * updated accordingly.
	 * 
	 * @param selectedItems
	 *            The initial items to select.
	 */
	public void setSelectedItems(final Set<E> selectedItems) {
		// Adds to the current selection rather than replacing it. Items already selected stay
		// selected.
		mSelectedItems.addAll(selectedItems);
	}

	/**
	 * Updates list of selected items when a user clicks on a children item.
	 * 
	 * @param item
	 *            The last clicked item.
	 * @param wasSelected
	 *            True if the item was selected, false if it was unselected.
	 */
	protected void onChildSelected(final E item, final boolean wasSelected) {
		// Selection changes are ignored unless setChildSelectable(true) was called.
		// isChildSelectable() returns true either way.
		if (mIsChildSelectable) {
			if (wasSelected) {
				mSelectedItems.add(item);
			} else {
				mSelectedItems.remove(item);
			}
		}
	}

	/**
	 * Sets, or replaces, the list of elements of the given group.
	 * 
	 * @param groupPosition
	 *            The position of the group.
	 * @param groupList
	 *            The list of children in the group.
	 */
	public void setGroupList(final int groupPosition, final List<E> groupList) {
		// Stores the given list itself, so later addChildren, removals and sorts change the
		// caller's list. Group count is the number of stored entries, and clear() walks keys
		// 0..size-1, so positions must be contiguous from 0.
		mGroups.put(groupPosition, groupList);
	}

	/**
	 * Replaces the comparator.
	 * 
	 * @param comparator
	 *            The new comparator for this adapter.
	 */
	public void setComparator(final Comparator<E> comparator) {
		mComparator = comparator;
	}

	/**
	 * Sets listener to be notified of clicks on buttons in group headers.
	 * 
	 * @param listener
	 *            The listener to attach.
	 */
	public void setOnGroupHeaderButtonClickListener(final OnGroupHeaderButtonClickListener listener) {
		mListener = listener;
	}

	/**
	 * Adds more element at the end of the given children list.
	 * 
	 * @param groupPosition
	 *            The position of the group.
	 * @param childList
	 *            The new list of elements.
	 * @param sort
	 *            If true, the list will be sorted immediately.
	 */
	public void addChildren(final int groupPosition, final List<E> childList, final boolean sort) {
		final List<E> currentList = mGroups.get(groupPosition);
		// The group must already exist; a missing group throws NullPointerException.
		currentList.addAll(childList);

		if (sort) {
			// With a null comparator the new elements stay in insertion order.
			sort(currentList, mComparator);
		}

		notifyDataSetChanged();
	}

	/**
	 * Sorts the specified group according with its enclosed comparator.
	 * 
	 * @param groupPosition
	 *            The position of the group.
	 */
	public void sortGroup(final int groupPosition) {
		final List<E> list = mGroups.get(groupPosition);
		// Does not call notifyDataSetChanged; callers must notify to refresh the view.
		sort(list, mComparator);
	}

	/**
	 * Removes all the elements from each group.
	 */
	public void clear() {
		for (int i = 0; i < mGroups.size(); i++) {
			// Uses get(i) for i in 0..size-1, which relies on group keys being exactly 0..size-1.
			mGroups.get(i).clear();
		}

		notifyDataSetChanged();
	}

	/**
	 * Removes all the elements in the given group.
	 * 
	 * @param groupPosition
	 *            The position of the group.
	 */
	public void clearGroup(final int groupPosition) {
		mGroups.get(groupPosition).clear();
		notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(final int groupPosition) {
		return mGroups.get(groupPosition).size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	@Override
	public List<E> getGroup(final int groupPosition) {
		return mGroups.get(groupPosition);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	@Override
	public E getChild(final int groupPosition, final int childPosition) {
		return mGroups.get(groupPosition).get(childPosition);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	@Override
	public long getGroupId(final int groupPosition) {
		// The group id is simply its position.
		return groupPosition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		// Derived from positions only. Group 0, child 0 gives 2 * 31 = 62; group 1, child 0 gives
		// 3 * 31 = 93. The product is computed as int and then widened to long.
		return (groupPosition + 2) * (childPosition + 31);
	}

	/**
	 * Removes the child in the given position.
	 * 
	 * @param groupPosition
	 *            The group position.
	 * @param childPosition
	 *            The child position.
	 * @return The removed element.
	 */
	public E removeChild(final int groupPosition, final int childPosition) {
		// An out-of-range childPosition throws IndexOutOfBoundsException before any notification.
		final E element = mGroups.get(groupPosition).remove(childPosition);
		notifyDataSetChanged();
		return element;
	}

	/**
	 * Do the following operations in order, then notify the data set changed:
	 * <ol>
	 * <li>remove the <b>child</b> from the <b>fromGroupId</b>;
	 * <li>add the <b>child</b> to the <b>toGroupId</b>;
	 * <li>sort <b>toGroupId</b> after inserting the <b>child</b>.
	 * </ol>
	 * 
	 * @param fromGroupId
	 *            The group id from which to remove the <b>child</b>.
	 * @param toGroupId
	 *            The group id in which to insert the <b>child</b>.
	 * @param child
	 *            The element to move from one group to another.
	 */
	public void swapAndSort(final int fromGroupId, final int toGroupId, final E child) {
		// remove() drops the first equal element, if any. The child is added to the target even
		// when it was not in the source group, and only the target group is re-sorted.
		getGroup(fromGroupId).remove(child);
		getGroup(toGroupId).add(child);
		sort(getGroup(toGroupId), mComparator);

		notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Makes the list query isEnabled per item instead of assuming every row is clickable.
		return false;
	}

	public void setChildSelectable(final boolean selectable) {
		mIsChildSelectable = selectable;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		// Returns true regardless of mIsChildSelectable.
		return true;
	}

	/**
	 * Sorts a list with the given comparator.
	 * 
	 * @param list
	 *            The list to sort.
	 * @param comparator
	 *            The comparator to use.
	 */
	private void sort(final List<E> list, final Comparator<E> comparator) {
		// A null comparator leaves the list unchanged.
		if (comparator != null) {
			Collections.sort(list, comparator);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public abstract View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent);

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent);

	public static class GroupHeaderInfo {
		public boolean areChildrenCheckable;
		public int layoutId;
		public int titleStringId;
		public int buttonStringId;

		/**
		 * Creates a new container for group header info.
		 * 
		 * @param layoutId
		 *            The header view.
		 * @param titleStringId
		 *            The header title resource id.
		 * @param buttonStringId
		 *            The header button resource id.
		 * @param areChildrenCheckable
		 *            True if this group has checkable children.
		 */
		public GroupHeaderInfo(final int layoutId, final int titleStringId, final int buttonStringId,
				final boolean areChildrenCheckable) {
			this.layoutId = layoutId;
			this.titleStringId = titleStringId;
			this.buttonStringId = buttonStringId;
			this.areChildrenCheckable = areChildrenCheckable;
		}
	}

	public interface OnGroupHeaderButtonClickListener {
		public void onGroupHeaderButtonClickListener(int groupPosition, View v);
	}

}
