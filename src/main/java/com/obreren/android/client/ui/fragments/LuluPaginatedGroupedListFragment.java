package com.obreren.android.client.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.client.ui.adapters.LuluGroupedAdapter;
import com.obreren.android.client.ui.fragments.LuluFragment.AdapterWrapper;

/**
 * Base List fragment class that supports list scrolling with pagination and
 * an expandable group adapter
 *
 */
public abstract class LuluPaginatedGroupedListFragment extends LuluFragment
        implements OnScrollListener, OnGroupClickListener, AdapterWrapper {

	/**
	 * mPageLoading and mCurrentPage are equal only when no page request is pending. onScroll asks
	 * for a new page only in that state, so a second request is not sent while one is in flight.
	 */
	private int mPageLoading = 0; // the latest page the client ask to load
	private int mTotalPages = 0; // total pages the data is split into
	private int mCurrentPage = 0; // current page the ui is showing

	protected ExpandableListView mExpandableListView;
	private TextView mEmptyText;
	private View mProgressView;
	private View mListHeader;
	private View mListFooter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_expandable_list, null);
		setExpandableListView((ExpandableListView) layout
				.findViewById(android.R.id.list));

		mEmptyText = (TextView) layout.findViewById(android.R.id.empty);
		mProgressView = layout.findViewById(R.id.loading);

		return layout;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ExpandableListView expandableListView = getExpandableListView();
		expandableListView.setScrollbarFadingEnabled(true);
		expandableListView.setFadingEdgeLength(getResources().getDimensionPixelSize(
				R.dimen.fading_edge_length));
		// A transparent cache color hint lets the list background show through while the list
		// scrolls.
		expandableListView.setCacheColorHint(0);
		expandableListView.setDividerHeight(0);
		expandableListView.setOnGroupClickListener(this);
		expandableListView.setHeaderDividersEnabled(false);
		expandableListView.setFooterDividersEnabled(false);
		// The footer progress is only inflated here. It is attached to the list later, by
		// setTotalPages, and only when the result has more than one page.
		setFooterProgress(R.layout.listview_loading_item);
	}


	/*
	 * By default no action is performed when a user clicks a list group. It
	 * is up to subclasses to define what to do
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes the click, so tapping a group never expands or collapses it.
		// Subclasses that want that behaviour must override this.
		return true;
	}


	/**
	 * Refresh/load groups adapter items with objects from the network
	 */
	public abstract void loadGroupsItems();


	@Override
	public boolean notifyAdapterDataChanged() {
		return false;
	}


	/**
	 * Show/Hide the common data/network loading progress bar
	 * 
	 * @param show
	 *            True to show it, or False to hide it
	 */
	protected void setProgress(boolean show) {
		// mProgressView is looked up in onCreateView, so this must not be called before the view
		// exists.
		if (show) {
			mProgressView.setVisibility(View.VISIBLE);
		} else {
			mProgressView.setVisibility(View.GONE);
		}
	}


	/**
	 * Set the string to show in case the data set is empty
	 * 
	 * @param stringId The string resource id
	 */
	protected void setEmptyText(int stringId) {
		// Showing the empty text also hides the loading progress.
		mEmptyText.setVisibility(View.VISIBLE);
		mEmptyText.setText(stringId);
		setProgress(false);
	}


	public void setExpandableListView(ExpandableListView list) {
		mExpandableListView = list;
		// Any list set here reports its scrolling to this fragment, which drives both pagination
		// and the fling state of the adapter.
		list.setOnScrollListener(this);
	}


	public ExpandableListView getExpandableListView() {
		return mExpandableListView;
	}


	public LuluGroupedAdapter<?> getListAdapter() {
		// The list returns null until an adapter is set. An adapter of any other type fails this
		// cast.
		return (LuluGroupedAdapter<?>) mExpandableListView
				.getExpandableListAdapter();
	}


	public void setListAdapter(LuluGroupedAdapter<?> adapter) {
		mExpandableListView.setAdapter(adapter);
	}


	/**
	 * Expands all the groups in the list view
	 */
	public void expandAllGroups() {
		// This needs an adapter to be set. The group count is read again on every iteration.
		for (int i = 0; i < getListAdapter().getGroupCount(); i++) {
			mExpandableListView.expandGroup(i);
		}
	}


	/*
	 * Deals with the PAUSE_ON_FLING adapter image scrolling.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
	 * .widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		LuluGroupedAdapter<?> listAdapter = getListAdapter();

		if (listAdapter != null) {
			switch (scrollState) {
				// After scrolling stops, visible rows are rebound so the adapter can redo the work
				// it skipped while flinging.
				case OnScrollListener.SCROLL_STATE_IDLE:
					listAdapter.setIsFlinging(false);
					listAdapter.notifyDataSetChanged();
					break;

				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					listAdapter.setIsFlinging(false);
					break;

				case OnScrollListener.SCROLL_STATE_FLING:
					listAdapter.setIsFlinging(true);
					break;

				default:
					break;
			}
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Start loading a new page if the user is at the end of the list and
		// there are more pages, and there are no pending loading of pages
		// Compare the current page being loaded by the client (mPageLoading)
		// with the current page being visualized by the ui (getCurrentPage())
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// A new page is requested only when the current page is below the total and no load is
			// pending. For example, with current 1, loading 1 and total 3, page 2 is requested.
			// Before the first response the total is 0, so nothing is requested.
			int curPage = getCurrentPage();
			if (curPage < getTotalPages() && curPage == getPageLoading()) {
				onPageScrolled(curPage + 1);
			}
		}
	}


	/**
	 * Logic to be implemented when the user scrolls the list and reached it's
	 * end
	 * 
	 * @param nextPageToLoad
	 *            The next page number that the list need to load
	 */
	protected abstract void onPageScrolled(int nextPageToLoad);


	/**
	 * Resets list pagination to initial conditions
	 */
	protected void resetPagination() {
		// Only the counters are reset. The footer and the adapter contents are left as they are.
		mPageLoading = 0;
		mTotalPages = 0;
		mCurrentPage = 0;
	}


	/**
	 * Increments the current visualized page by the UI and checks if it is the
	 * last page, in which case removes the progress bar in case it was added to
	 * the list footer
	 * 
	 * @return The incremented current page number
	 */
	protected int incrementCurrentPage() {
		mCurrentPage++;
		// The comparison uses the total as it stands now. If the total is set after this call, the
		// footer is not removed here.
		if (mCurrentPage == mTotalPages) {
			/* this is the last page of the result set */
			removeFooterProgress();
		}
		return mCurrentPage;
	}


	/**
	 * Gets the current visualized page by the UI
	 * 
	 * @return The current page number beingh visualized by the UI
	 */
	protected int getCurrentPage() {
		return mCurrentPage;
	}


	/**
	 * Increments the current page being loaded from the API
	 */
	protected void incrementPageLoading() {
		mPageLoading++;
	}


	/**
	 * Gets the current page being loaded from the API
	 * 
	 * @return The current page being loaded from the API
	 */
	protected int getPageLoading() {
		return mPageLoading;
	}


	/**
	 * Updates end list state with the total pages of the result data. If the
	 * total pages exceed 1 it adds the progress view to the list footer.
	 * 
	 * @param pages
	 *            Total pages the data is divided into
	 */
	protected void setTotalPages(int pages) {
		mTotalPages = pages;
		/* If data returned contains more than 1 page add the progress bar */
		if (pages > 1) {
			addFooterProgress();
		}
	}


	/**
	 * Get total pages the data is divided into
	 * 
	 * @return The total pages of the result data
	 */
	protected int getTotalPages() {
		return mTotalPages;
	}


	/**
	 * Add padding at the top of the list
	 * 
	 * @param paddingDp
	 *            The height of the top padding
	 */
	protected void addListTopPadding(final int paddingDp) {
		// The value goes unconverted into LayoutParams, so it is a pixel height.
		View view = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, paddingDp);
		view.setLayoutParams(params);
		// Passing false makes the padding row not selectable, so taps on it are ignored.
		mExpandableListView.addHeaderView(view, null, false);
	}


	/**
	 * Add padding at the bottom of the list
	 * 
	 * @param paddingDp
	 *            The height of the bottom padding
	 */
	protected void addListBottomPadding(final int paddingDp) {
		View view = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, paddingDp);
		view.setLayoutParams(params);
		mExpandableListView.addFooterView(view, null, false);
	}


	/**
	 * Inflates and adds a list header
	 * 
	 * @param layoutId
	 *            The id of the layout header XML resource file
	 */
	protected void addListHeader(int layoutId) {
		View header = getActivity().getLayoutInflater().inflate(layoutId, null);
		addListHeader(header);
	}


	/**
	 * Add a list header
	 * 
	 * @param layout
	 *            The view to add as header
	 */
	protected void addListHeader(View layout) {
		mListHeader = layout;
		// The field is replaced even when the view already has a parent. Only a view with no
		// parent is attached, since adding a view that is already attached would fail.
		if (mListHeader != null && mListHeader.getParent() == null) {
			mExpandableListView.addHeaderView(mListHeader, null, false);
		}
	}


	protected void removeListHeader() {
		// Removal is skipped while the list has no adapter.
		if (mListHeader != null
				&& mExpandableListView.getExpandableListAdapter() != null) {
			mExpandableListView.removeHeaderView(mListHeader);
		}
	}


	/**
	 * Inflates the layout resource to use as footer progress. Remove the
	 * current footer progress, if any.
	 * 
	 * @param layoutId
	 *            The resource layout id to use as footer progress
	 * @return The inflated footer progress view.
	 */
	protected View setFooterProgress(int layoutId) {
		/* Remove the previous (if any) footer progress view */
		removeFooterProgress();

		View footer = getLayoutInflater().inflate(layoutId, null);
		mListFooter = footer;
		return mListFooter;
	}


	protected void addFooterProgress() {
		// The parent check makes repeated calls no-ops once the footer is attached.
		if (mListFooter != null && mListFooter.getParent() == null) {
			mExpandableListView.addFooterView(mListFooter, null, false);
		}
	}


	protected void removeFooterProgress() {
		if (mListFooter != null
				&& mExpandableListView.getExpandableListAdapter() != null) {
			mExpandableListView.removeFooterView(mListFooter);
		}
	}

}
