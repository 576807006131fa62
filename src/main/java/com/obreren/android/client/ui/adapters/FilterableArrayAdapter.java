package com.obreren.android.client.ui.adapters;

import android.widget.Filter;
import android.widget.Filterable;

import com.github.obreren.droid_utils.json.model.JsonModel;
import com.google.common.collect.ImmutableSortedSet;
import com.obreren.android.client.ui.activities.LuluActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Custom {@link android.widget.ArrayAdapter} to filter contents of
 * {@link android.widget.AutoCompleteTextView} in all Fragments that use an
 * {@link android.widget.AutoCompleteTextView} to search something.
 *
 */
public abstract class FilterableArrayAdapter<T>
        extends LuluArrayAdapter<T>
        implements Filterable {

	// Reference to the full array list of results
	protected SortedSet<T> mAllItems;
	private final JsonModel.JsonModelFilter<T> mModelFilter;

	/**
	 * @param activity
	 *            The current activity.
	 * @param objects
	 *            The objects to represent in the ListView as
	 *            {@link java.util.SortedSet}.
	 * @param modelFilter
	 *            An immutable filter used to match elements of data set.
	 */
	public FilterableArrayAdapter(@Nonnull final LuluActivity activity,
			@Nonnull final SortedSet<T> objects,
			@Nonnull final JsonModel.JsonModelFilter<T> modelFilter) {
		// The displayed list starts empty and rows appear only once a filter publishes results.
		// The full data set stays in mAllItems.
		super(activity, new ArrayList<T>());
		mAllItems = objects;
		mModelFilter = modelFilter;
	}

	/**
	 * Calls {@link android.widget.ArrayAdapter#notifyDataSetChanged()} and
	 * notifies the attached observer that the underlying data has been changed;
	 * so any view reflecting the data set should refresh its entire display.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The listener is told only when at least one row is shown, so an empty filter result
		// never reports the adapter as populated.
		if (getCount() > 0 && mOnPopulatedListener != null) {
			mOnPopulatedListener.onAdapterPopulated();
		}
	}

	@Override
	public void addAllElements(@Nonnull final Collection<? extends T> collection,
			final int startingElement) {
		// Always throws, so rows here come only from filter results built from mAllItems.
		throw new UnsupportedOperationException("Not supported in FilterableArrayAdapter");
	}

	/**
	 * Get the sorted element set.
	 * 
	 * @return The sorted list of elements of this adapter.
	 */
	@Nonnull
	public SortedSet<T> getSortedItems() {
		// Returns the live set, not a copy. Changes to it are picked up by the next getFilter()
		// call.
		return mAllItems;
	}

	/**
	 * Creates a new filter over a snapshot of the current items.
	 */
	@Nonnull
	@Override
	public Filter getFilter() {
		// Each call takes a fresh snapshot of mAllItems. Later changes to the set do not reach a
		// filter that already exists.
		return new AdapterArrayFilter<T>(this, mAllItems, mModelFilter);
	}

	/**
	 * Custom filter for this adapter. Rationale: if somebody uses the in-text
	 * search, the whole original list is filtered and the results are displayed
	 * again using {@link #notifyDataSetChanged()}.
	 * 
	 */
	@Immutable
	public static class AdapterArrayFilter<T> extends Filter {

		private final LuluArrayAdapter<T> mAdapter;
		private final ImmutableSortedSet<T> mSnapshot;
		private final JsonModel.JsonModelFilter<T> mFilter;

		/**
		 * A new filter for given adapter.
		 * 
		 * @param adapter
		 *            The adapter for which to create a filter.
		 * @param originalItems
		 *            The original items to be displayed in the snapshot.
		 * @param modelFilter
		 *            An immutable filter used to match elements of data set.
		 */
		public AdapterArrayFilter(@Nonnull final LuluArrayAdapter<T> adapter,
				@Nonnull final SortedSet<T> originalItems,
				@Nonnull final JsonModel.JsonModelFilter<T> modelFilter) {
			mAdapter = adapter;
			// copyOfSorted keeps the source set's ordering. Filtering iterates this copy, so later
			// changes to the adapter's set cannot alter a run in progress.
			mSnapshot = ImmutableSortedSet.copyOfSorted(originalItems);
			mFilter = modelFilter;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.Filter#performFiltering(java.lang.CharSequence)
		 */
		@Override
		protected synchronized FilterResults performFiltering(final CharSequence constraint) {
			// A null constraint yields null results. publishResults then only clears the adapter.
			FilterResults filterResults = null;
			if (constraint != null) {
				filterResults = new FilterResults();
				final int size = mSnapshot.size();
				// Sized to the snapshot, which is the most matches possible.
				final List<T> results = new ArrayList<T>(size);
				// Filter against immutable snapshot
				for (final T model : mSnapshot) {
					if (mFilter.filterModel(constraint, model)) {
						results.add(model);
					}
				}
				filterResults.count = results.size();
				filterResults.values = results;
			}
			return filterResults;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.Filter#publishResults(java.lang.CharSequence,
		 * android.widget.Filter.FilterResults)
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(final CharSequence constraint, final FilterResults results) {
			// Runs on every publish, so a null constraint leaves the adapter empty and sends no
			// notification from here.
			mAdapter.clear();
			if (constraint != null) {
				// The cast matches the List stored in performFiltering for non-null constraints.
				mAdapter.addAllElements((List<T>) results.values);
				// Notifies that the underlying data has been changed
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
