package com.obreren.android.client.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.github.obreren.droid_utils.logging.LogUtils;

import java.util.List;

import javax.annotation.Nonnull;

import org.acra.ACRA;

/**
 *
 * Base implementation of {@link FragmentStatePagerAdapter}.
 * 
 * @param <T> The {@link List} objects' base class.
 */
public abstract class LuluListPagerAdapter<T> extends FragmentStatePagerAdapter {
	
	private static final String TAG = LuluListPagerAdapter.class.getSimpleName();
	
	protected List<T> mItemsList;

	/**
	 * Public constructor
	 * @param fm a {@link FragmentManager} object
	 * @param itemsList a not null {@link List} of objects
	 */
	public LuluListPagerAdapter(FragmentManager fm, @Nonnull List<T> itemsList) {
		super(fm);
		// The list is kept by reference, so clearList, addListItems and setListItems change the
		// caller's list too.
		mItemsList = itemsList;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The exception is reported silently and logged so that paging goes on. The debug log line
		// runs in either case.
		try {
			super.destroyItem(container, position, object);
		} catch (IllegalStateException e) {
			// FragmentStatePagerAdapter can raise an IllegalStateException here
			ACRA.getErrorReporter().handleSilentException(e);
			LogUtils.logException(e);
		}
		LogUtils.log(Log.DEBUG, TAG, "Destroying fragment item in position " + position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and recreate every fragment on
		// notifyDataSetChanged, so replaced or moved items always show their new content.
		return POSITION_NONE;
	}
	
	@Override
	public abstract Fragment getItem(int position);
	
	@Override
	public int getCount() {
		return mItemsList.size();
	}
	
	/**
	 * Clear the list and reset Adapter
	 */
	public void clearList() {
		mItemsList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Append a list of items to the ones already on adapter list.
	 * @param itemsList
	 */
	public void addListItems(@Nonnull List<T> itemsList) {
		mItemsList.addAll(itemsList);
		notifyDataSetChanged();
	}
	
	/**
	 * Replace the list with another one.
	 * @param itemsList
	 */
	public void setListItems(@Nonnull List<T> itemsList) {
		mItemsList.clear();
		mItemsList.addAll(itemsList);
		notifyDataSetChanged();
	}
	
	/**
	 * @param index The index of the item to get
	 * @return The specific item of type {@link T}
	 * @throws IndexOutOfBoundsException If the index does not identify any element in the list.
	 */
	public T getListItem(int index) throws IndexOutOfBoundsException {
		return mItemsList.get(index);
	}
	
	/**
	 * Replaces an item of type {@link T} with another one.
	 * 
	 * @param oldItem The old list item of type {@link T}. It <b>must</b> be equals() with the item to replace.
	 * @param newItem The new item of type {@link T}.
	 * @return TRUE if the replacement is correctly executed, FALSE otherwise
	 */
	public boolean replaceListItem(@Nonnull T oldItem, @Nonnull T newItem) {
		boolean result;
		try {
			// indexOf matches by equals(). If oldItem is absent, the index is -1, set() throws,
			// and the method returns false with the list unchanged.
			int index = mItemsList.indexOf(oldItem);
			mItemsList.set(index, newItem);
			notifyDataSetChanged();
			result = true;
		} catch (Exception e) {
			LogUtils.logException(TAG, "Exception when replacing an item", e);
			result = false;
		}
		return result;
	}
	
	/**
	 * @param item The object of type {@link T} to search for
	 * @return Return the index of the specific list item if exists, -1 otherwise
	 */
	public int getListItemPosition(@Nonnull T item) {
		return mItemsList.indexOf(item);
	}
	
}
