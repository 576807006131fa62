package com.obreren.android.ui.adapters.friends;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.obreren.droid_utils.json.model.JsonModel;
import com.obreren.android.R;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.FilterableArrayAdapter;
import com.obreren.android.client.ui.adapters.LuluSelectableItemsAdapter;
import com.obreren.android.client.users.UserComparators;
import com.obreren.android.client.users.UsersUtils;

import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Filterable version of {@link UserModelCheckableAdapter}, which keeps all
 * its items sorted and indexed
 * 
 * @param <T>
 *            the {@link UserModel} type of the items
 */
@SuppressLint("ViewConstructor")
public class FilterableUserModelCheckableAdapter<T extends UserModel> extends
        UserModelCheckableAdapter<T>
        implements Filterable {
    
    /** The object which takes care of filter process for user models */
    private final JsonModel.JsonModelFilter<T> mModelFilter = new UsersUtils.UsersModelNormalizedFilter<T>();
    
    /**
     * A sorted set where to maintain all items currently loaded, while
     * {@link #mItems} holds only the shown ones
     */
    protected final SortedSet<T> mSortedItemsSet = new TreeSet<T>(
            new UserComparators.UserModelComparator());
    
    /** Whether to replace or not the section headers when filter */
    private boolean mIsFilterMode;
    
    /** The last query used as filter input */
    private CharSequence mLastFilter;
    
    /** Counts filter requests; only the filter of the latest request publishes */
    private int mFilterGeneration;
    
    /**
     * Padding to keep free space from the border of the screen while displaying
     * the section index
     */
    private final int mIndexPadding;
    
    /**
     * Class constructor
     * 
     * @param activity
     *            the {@link LuluActivity} where the list is used
     * @param contents
     *            a list of user models starting from which this adapter will
     *            compose a sectioned sorted list
     * @param maxSelectable
     *            maximum number of allowed element to be selected at the same
     *            time
     * @param listener
     *            the callback listener which will be informed of item selection
     *            events
     * @param placeHolderId
     *            id of the placeholder image to be used while loading
     * @param imageVisibility
     *            whether to show or not the image of each item
     * @param subtitleType
     *            the kind of subtitle to show for each item
     */
    public FilterableUserModelCheckableAdapter(
            final @Nonnull LuluActivity activity,
            final @Nonnull List<T> contents,
            final @Nonnegative int maxSelectable,
            final @Nonnull LuluSelectableItemsAdapter.OnItemSelectionChangedListener<T> listener,
            final int placeHolderId,
            final boolean imageVisibility,
            final @Nonnull UserModelCheckableAdapter.SubtitleType subtitleType) {
        // The parent receives the same list, and the sorted set below is filled from it. Items the
        // comparator ranks equal are stored in the set only once.
        super(
                activity,
                contents,
                maxSelectable,
                listener,
                placeHolderId,
                imageVisibility,
                subtitleType);
        // Add all contents to the sorted set too!
        mSortedItemsSet.addAll(contents);
        // 20dp converted to pixels
        mIndexPadding = (int) (activity.getResources().getDisplayMetrics().density * 20F);
        // Adapters start out of filter mode, with section headers and room for the index.
        mIsFilterMode = false;
    }
    
    @Override
    public View getHeaderView(int position,
            View convertView,
            ViewGroup parent) {
        // A header from the parent always wins. Only a null falls through to the filter or section
        // headers built here.
        final View defaultHeader = super.getHeaderView(
                position,
                convertView,
                parent);
        if (defaultHeader != null) {
            return defaultHeader;
        }
        
        View headerView;
        final LayoutInflater layoutInflater = this.getLayoutInflater();
        if (mIsFilterMode) {
            // In filter mode section headers are replaced by a plain
            // separator filling the whole width
            if (convertView != null
                    && convertView.getId() == R.id.header_separator) {
                headerView = convertView;
            }
            else {
                headerView = new FrameLayout(this.getContext());
                // The id is just to reuse it and cover all cases in this
                // function
                headerView.setId(R.id.header_separator);
                
                // Set the layout params (width::match_parent, height::1px) and
                // set the background of this separator view
                headerView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        1));
                headerView.setBackgroundResource(R.color.lightest_gray);
            }
        }
        else {
            if (convertView != null
                    && convertView.getId() == R.id.header_container) {
                headerView = convertView;
            }
            else {
                headerView = layoutInflater.inflate(
                        R.layout.adapter_index_header,
                        null);
            }
            final TextView headerTextView = (TextView) headerView
                    .findViewById(R.id.header_text);
            // The section text comes from the item at this position.
            headerTextView.setText(this
                    .getStringForItemSection(this.getItem(position)));
        }
        return headerView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Padding is set on every call because rows are recycled across modes. In normal mode the
        // right padding is mIndexPadding, for example 20 * 2.0 = 40px at density 2.0, truncated to
        // an int.
        final View superView = super.getView(position, convertView, parent);
        if (mIsFilterMode) {
            // In the filter case remove the right padding, as no index is
            // shown
            superView.setPadding(
                    superView.getPaddingLeft(),
                    superView.getPaddingTop(),
                    0,
                    superView.getPaddingBottom());
        }
        else {
            // In the previous case we set the padding to 0, here instead we
            // need to put it back!
            superView.setPadding(
                    superView.getPaddingLeft(),
                    superView.getPaddingTop(),
                    mIndexPadding,
                    superView.getPaddingBottom());
        }
        return superView;
    }
    
    @Override
    public void addAllElements(@Nonnull Collection<? extends T> newItems) {
        // Outside filter mode the parent handles the new items.
        if (!mIsFilterMode) {
            super.addAllElements(newItems);
        }
        else {
            // The sorted set holds all the models, not only the shown ones
            mSortedItemsSet.addAll(newItems);
            // If the filter is applied the incoming elements must be filtered
            // too!
            filter(mLastFilter);
        }
    }
    
    /**
     * Index insertion cannot be honoured while items are kept sorted, so this always throws.
     */
    @Override
    public void addAllElements(
            @Nonnull Collection<? extends T> mNewElements,
            int fromIndex) {
        // Not implemented because everything is kept sorted
        throw new UnsupportedOperationException("Not supported");
    }
    
    @Override
    public void add(@Nonnull T object) {
        // In filter mode the item goes only into the sorted set. The shown list changes only when
        // a filter next publishes.
        if (!mIsFilterMode) {
            super.add(object);
        }
        // If it is already contained nothing gets added.
        mSortedItemsSet.add(object);
    }
    
    @Override
    public void insert(T object, int index) {
        // Content cannot be inserted by index anymore, as MASTER list is a
        // sorted set
        throw new UnsupportedOperationException("Not supported");
    }
    
    @Override
    public void remove(T object) {
        // In filter mode only the sorted set loses the item. The shown list keeps it until the
        // next filter publishes.
        if (!mIsFilterMode) {
            super.remove(object);
        }
        mSortedItemsSet.remove(object);
    }
    
    @Override
    public void clear() {
        // The shown items are cleared first, then the sorted set through clearFilter. An override
        // of clearFilter therefore changes what clear() does.
        super.clear();
        this.clearFilter();
    }
    
    /**
     * Clears the sorted set holding all the items. It is being used also
     * internally, when {@link #clear()} is called
     */
    protected void clearFilter() {
        mSortedItemsSet.clear();
    }
    
    /**
     * Returns whether this adapter is in filter mode. With such "mode" we
     * indicate whether we need to present all data or not.
     * In order to support filter behavior, we need to replace section headers
     * with a simple layout and show or hide them based on the filter
     * 
     * @return whether it is in filter mode
     */
    public boolean isInFilterMode() {
        return mIsFilterMode;
    }
    
    /**
     * Sets filter mode on this adapter by switching data
     * 
     * @param isFilterMode
     *            whether to suit data for FilterMode or not
     */
    public void setFilterMode(boolean isFilterMode) {
        // Switching mode always empties the shown list. Entering filter mode leaves it empty until
        // a filter publishes. Leaving refills it from the sorted set in comparator order, after
        // the listener has been told the adapter is populated.
        if (mIsFilterMode != isFilterMode) {
            mIsFilterMode = isFilterMode;
            // Filters still running from the previous mode must not publish into this one.
            mFilterGeneration++;
            mItems.clear();
            
            if (!isFilterMode) {
                if (mOnPopulatedListener != null) {
                    mOnPopulatedListener.onAdapterPopulated();
                }
                // Add all original items to the non sorted list
                mItems.addAll(mSortedItemsSet);
            }
        }
        // Eventually notify also on no changes, so headers and indexer can be
        // changed
        this.notifyDataSetChanged();
    }
    
    /**
     * Triggers the filter behaviour on the items of this adapter by
     * searching for the passed criteria on each user model represented by
     * this adapter
     * 
     * @param searchTerm
     *            the criteria used to filter data on
     */
    public void filter(@Nullable final CharSequence searchTerm) {
        // Save the last input query so when new elements arrive it will
        // instantiate the filter again
        mLastFilter = searchTerm;
        // Filters of earlier requests run on their own threads; the new count makes them stale.
        mFilterGeneration++;
        
        // The query is saved before filtering, so addAllElements in filter mode can run it again
        // on the new items.
        this.getFilter().filter(searchTerm);
    }
    
    /**
     * The filter object represents our filtering/flow of data on the
     * {@link FilterableUserModelCheckableAdapter} objects
     */
    @Nonnull
    @Override
    public Filter getFilter() {
        // A new filter is built on every call, over a snapshot of the sorted set and mModelFilter.
        return new UserModelFilter();
    }
    
    /**
     * Filter of the sorted user models based on a
     * {@link JsonModel.JsonModelFilter}, which publishes the results into
     * {@link #mItems}
     */
    private class UserModelFilter
            extends FilterableArrayAdapter.AdapterArrayFilter<T> {
        
        /** The filter request this filter was built for */
        private final int mGeneration = mFilterGeneration;
        
        public UserModelFilter() {
            super(
                    FilterableUserModelCheckableAdapter.this,
                    mSortedItemsSet,
                    mModelFilter);
        }
        
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults fr) {
            // Results of an earlier request that finish last are dropped.
            if (mGeneration != mFilterGeneration) {
                return;
            }
            // A null constraint leaves the shown items untouched and only reports populated. Any
            // other constraint replaces them with the results, and zero results reports empty.
            if (constraint != null) {
                mItems.clear();
                if (fr.count > 0) {
                    if (mOnPopulatedListener != null) {
                        mOnPopulatedListener.onAdapterPopulated();
                    }
                    // Relies on the base filter storing a List of T in values.
                    @SuppressWarnings("unchecked")
                    final List<T> filtered = (List<T>) fr.values;
                    mItems.addAll(filtered);
                }
                else if (mOnPopulatedListener != null) {
                    mOnPopulatedListener.onAdapterEmpty();
                }
            }
            else if (mOnPopulatedListener != null) {
                mOnPopulatedListener.onAdapterPopulated();
            }
            
            // Runs in every branch, so the list redraws even when nothing changed.
            FilterableUserModelCheckableAdapter.this.notifyDataSetChanged();
        }
    }
    
}
