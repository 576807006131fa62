package com.obreren.android.client.ui.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.lib.adapters.BaseAlphabetSectionIndexer;
import com.obreren.android.client.ui.activities.LuluBaseActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Base class adapter specialized for {@link T} extended objects.
 * 
 * @param <T> the particular type of objects of this adapter.
 */
public abstract class LuluArrayAdapter<T>
		extends ArrayAdapter<T>
		implements StickyListHeadersAdapter,
					SectionIndexer,
					BaseAlphabetSectionIndexer.ItemSectionStringBuilder<T> {
	
	/**
	 * The initial size for all local caches of ids and objects this helps
	 * avoiding resizing of those hash maps
	 */
	protected static final int LOCAL_CACHES_INITIAL_SIZE = 50;
	
	/**
	 * Allows to notify the adapter has been populated.
	 */
	public static interface OnAdapterPopulatedListener {
		
		/**
		 * Notifies the adapter has been populated for the first time.
		 */
		void onAdapterPopulated();
		
		/**
		 * Notifies the adapter is empty (!= null). That means there are no
		 * entries of this kind.
		 */
		void onAdapterEmpty();
		
	}

	@CheckForNull
	protected OnAdapterPopulatedListener	mOnPopulatedListener;
	/**
	 * Stores the cache keys for items contained in the adapter, indexed by
	 * their string key.
	 */
	@Nonnull
	protected final Map<String, CacheUrlKey> mCacheUrlKeys;
	@Nonnull
	protected final List<T>					mItems;
	
	private BaseAlphabetSectionIndexer<T>	mDelegateSectionIndexer;
	
	private boolean							mIsEnabled = true;
	
	@Nonnull
	private final LayoutInflater			mInflater;
	/**
	 * Stores whether the list is scrolling quickly (flinging) for a
	 * corresponding {@link #setIsFlinging(boolean)} call
	 */
	protected boolean						mIsFlinging;
	
	public LuluArrayAdapter(@Nonnull LuluBaseActivity activity, 
							@Nonnull List<T> objects) {
		// Rows are built by subclasses in getView, which is abstract here, so ArrayAdapter's own
		// row inflation from this resource id is bypassed for list rows.
		super(activity, android.R.id.empty, objects);

		mInflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mCacheUrlKeys = new HashMap<>(LOCAL_CACHES_INITIAL_SIZE);
		// This is the same list handed to ArrayAdapter, so add, insert and remove through the
		// adapter are visible in mItems, and the reverse is also true.
		mItems = objects;
	}
	
	/**
	 * Sets the listener which will be able to listen the event of the adapter
	 * being populated
	 * @param onPopulatedListener the instance of the listener
	 */
	public void setOnAdapterPopulatedListener(
			@Nullable OnAdapterPopulatedListener onPopulatedListener) {
		
		mOnPopulatedListener = onPopulatedListener;
	}
	
	/**
	 * Returns an empty view when there is no item at the given position,
	 * null otherwise.
	 */
	@Override
	@CheckForNull
	@OverridingMethodsMustInvokeSuper
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View headerView = null;
		final int count = getCount();
		// A position past the end, or an empty adapter, gets a blank View instead of null, so the
		// sticky list always has a header to draw. Subclasses call super and build their own
		// header only when it returns null.
		if (count <= 0 || position >= count) {
			headerView = new View(getContext());
		}
		return headerView;
	}
	
	/**
	 * Return the first char from the String of the header of this
	 * position. This is because the default implementation is to return
	 * the hashcode of the string representation of the item.
	 */
	@Override
	public long getHeaderId(int position) {
		if (position < getCount()) {
			// The header id is the first char of the section string, so neighbouring items whose
			// sections start alike share one header. For example "Anna" and "Alex" both give 65
			// ('A').
			return getStringForItemSection(getItem(position)).charAt(0);
		}
		return 0;
	}
	
	/**
	 * Should be override by adapters which want to include sticky headers and
	 * fast scrolling.
	 * 
	 * @param item the item for which we want to get the header string
	 * @return the string of this object's section. This strings will be
	 * 		   included in the fast scroller
	 */
	@Override
	public String getStringForItemSection(@Nonnull T item) {
		// Both getHeaderId and the section indexer call this, so any subclass using sticky headers
		// or fast scrolling must override it.
		throw new UnsupportedOperationException();
	}	
	
	@Nonnull
	public List<T> getItems() {
		return mItems;
	}
	
	/**
	 * Throws an {@link UnsupportedOperationException}!
	 * @see {@link #addAllElements(Collection)}
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void addAll(Collection<? extends T> collection) {
		// Additions must go through addAllElements, which batches the change notifications.
		throw new UnsupportedOperationException("addAll(Collection) not supported!");
	}

	/**
	 * Throws an {@link UnsupportedOperationException}!
	 * @see {@link #addAllElements(Collection)}
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void addAll(T ...items) {
		throw new UnsupportedOperationException("addAll(T) not supported!");
	}

	/**
	 * Add the given collection of elements to this adapter. Notifies the change
	 * when done.
	 * @param collection the collection of items to be added to this adapter
	 */
	public void addAllElements(@Nonnull Collection<? extends T> collection) {
		// Turning auto-notify off stops every add from refreshing the list, leaving one
		// notification at the end. ArrayAdapter's notifyDataSetChanged turns auto-notify back on.
		setNotifyOnChange(false);
		for (T item : collection) {
			add(item);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Add the given collection of elements to this adapter. Notifies the change
	 * when done.
	 * @param collection the collection of items to be added to this adapter.
	 * @param index index at which the elements are insert.
	 */
	public void addAllElements(@Nonnull Collection<? extends T> collection,
			int index) {
		setNotifyOnChange(false);
		// Elements keep their collection order from index onward. For example index 2 with [a, b]
		// puts a at 2 and b at 3. The index must lie within 0..getCount().
		int i = index;
		for (T item : collection) {
			insert(item, i);
			i++;
		}
		notifyDataSetChanged();
	}
	
	@Override
	@OverridingMethodsMustInvokeSuper
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		// The indexer exists only after a SectionIndexer method has been called, so it may still
		// be null here.
		if (mDelegateSectionIndexer != null) {
			unregisterDataSetObserver(mDelegateSectionIndexer);
			mDelegateSectionIndexer = null;
		}
	}
	
	public void addCacheKeys(@Nonnull Map<String, CacheUrlKey> urlKeys) {
		// Keys that are already present are overwritten by the new entries.
		mCacheUrlKeys.putAll(urlKeys);
	}
	
	/** @return true if this adapter is enabled */
	public boolean isEnabled() {
		return mIsEnabled;
	}
	
	/**
	 * Use this method to enable or disable the adapter and all its items.
	 * @param isEnabled
	 * 			true if {@link #isEnabled()} should be true, false otherwise
	 * 
	 */
	public final void setEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
	}
	
	public boolean isFlinging() {
		return mIsFlinging;
	}
	
	public void setIsFlinging(boolean flinging) {
		mIsFlinging = flinging;
	}

	/**
	 * The adapter must have a layout inflater for the rows, this can be mostly
	 * shared among all rows.
	 * 
	 * @return the layout inflater
	 */
	protected LayoutInflater getLayoutInflater() {
		return mInflater;
	}
	
	/**
	 * Retrieve the string of the specified id in the application's resources.
	 * @param resid the id of the String to retrieve
	 * @return the string corresponding to the id
	 */
	protected String getString(int resid) {
		return getContext().getString(resid);
	}
	
	/**
	 * Retrieve the plural string given a specific quantity
	 * @param resid the id of the resource
	 * @param quantity the quantity the plural string refers to
	 * @return the viewable string
	 */
	protected String getQuantityString(int resid, int quantity) {
		// The quantity both selects the plural form and fills the format argument. For example 3
		// can give "3 items".
		return getContext().getResources().getQuantityString(resid, quantity,
				Integer.valueOf(quantity));
	}
	
	/**
	 * A common way to show or hide views
	 * @param canBeShown false if the view has to be hidden, true if displayed
	 * @param view the view to be hidden or not
	 */
	@SuppressWarnings("javadoc")
	protected static void handleView(final boolean canBeShown, 
									 final View view) {
		if (canBeShown) {
			view.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden view takes no layout space.
			view.setVisibility(View.GONE);
		}
	}
	
	protected static void handleText(@CheckForNull final CharSequence text,
									 @Nonnull final TextView textView) {
		// Only null hides the view. An empty string keeps it visible with no text.
		if (text != null) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
	
	protected static void handleButton(@CheckForNull final String text,
									 @Nonnull final Button button) {
		handleText(text, button);
	}
	
	/**
	 * Method for retrieve the list of the sections of this adapter. The
	 * {@link BaseAlphabetSectionIndexer} of this adapter is lazily created
	 * and registered as data set observer on first use.
	 */
	@Override
	public Object[] getSections() {
		// The indexer is created and registered as an observer once, by whichever SectionIndexer
		// method runs first. All three methods share this check.
		if (mDelegateSectionIndexer == null) {
			mDelegateSectionIndexer = new BaseAlphabetSectionIndexer<T>(mItems,
					this);
			registerDataSetObserver(mDelegateSectionIndexer);	
		}
		return mDelegateSectionIndexer.getSections();
	}
	
	@Override
	public int getPositionForSection(int sectionIndex) {
		if (mDelegateSectionIndexer == null) {
			mDelegateSectionIndexer = new BaseAlphabetSectionIndexer<T>(mItems,
					this);
			registerDataSetObserver(mDelegateSectionIndexer);	
		}
		return mDelegateSectionIndexer.getPositionForSection(sectionIndex);
	}
	
	@Override
	public int getSectionForPosition(int position) {
		if (mDelegateSectionIndexer == null) {
			mDelegateSectionIndexer = new BaseAlphabetSectionIndexer<T>(mItems,
					this);
			registerDataSetObserver(mDelegateSectionIndexer);	
		}
		return mDelegateSectionIndexer.getSectionForPosition(position);
	}
	
	
	/**
	 * Every adapter must implement its {@link ArrayAdapter#getView(int, View, ViewGroup)}
	 * method in such a way that view recycling is optimally used.
	 */
	@Override
	public abstract View getView(int position, View recycledView, ViewGroup parent);

}
