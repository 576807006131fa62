package com.obreren.android.client.ui.fragments;

import android.app.Activity;
import android.widget.AbsListView;

import javax.annotation.Nonnegative;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * LuluGridFragment that implements pagination loading
 *
 */
public abstract class LuluPaginatedGridFragment extends LuluGridFragment implements
		OnPaginatedScrollActionsListener {

	private static final String TAG = LuluPaginatedGridFragment.class.getSimpleName();
	/* ######## CONSTANTS ######## */
	private static final boolean PAGINATION_DEBUG = false;
	/* ######## GLOBALS ######## */
	private int mCurrentPage;
	/**
	 * Stays 0 until setTotalPages() is called, so until then no page is requested.
	 */
	private int mTotalPages;
	/** Page currently being loaded. */
	private int mPageLoading;
	/**
	 * Starts true, so onLastItemShown() fires only after the user has scrolled away from the end
	 * at least once.
	 */
	private boolean mIsLastItemVisible;
	private int mLastItem;
	/**
	 * Held in items, not rows, e.g. 2 rows at 3 items per row gives 6.
	 */
	private int mScrollCallbackOffset;

	/* ######## LIFECYCLE ######## */

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Counters are reset on every attach, so a reattached instance starts again from page 0.
		mScrollCallbackOffset = 0;
		mPageLoading = 0;
		mTotalPages = 0;
		mCurrentPage = 0;
		// Known default value, must be updated on scrolling
		mIsLastItemVisible = true;
	}

	/* ######## CALLBACKS ######## */

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Empty implementation
	}

	@Override
	public void onScroll(final AbsListView view,
			final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		// This is the index one past the last visible item, e.g. first 10 and visible 6 give 16;
		// it equals totalItemCount when the end is visible.
		final int lastItem = firstVisibleItem + visibleItemCount;
		final int curPage = mCurrentPage;
		final int requestPage = curPage + 1;

		// Only react when the last visible item has changed
		if (lastItem != mLastItem) {
			mLastItem = lastItem;

			if (lastItem == totalItemCount) {
				// Last item visible: request the next page if there is one and no other
				// page is loading
				if (curPage < mTotalPages && curPage == mPageLoading) {
					onPageScrolled(requestPage);
				}
				// No more pages to load: notify once that the last item has been shown
				else if (curPage >= mTotalPages && curPage >= mPageLoading && !mIsLastItemVisible) {
					// Set at this time in order to avoid multiple notifications
					mIsLastItemVisible = true;
					onLastItemShown();
				}
			}
			else {
				// Reset last item visible value
				mIsLastItemVisible = false;
				// Request the next page once the last visible item is within the
				// callback offset from the end of the list
				final int scrollOffsetTotalItems = totalItemCount - mScrollCallbackOffset;
				// E.g. 40 items with an offset of 6 fires once lastItem reaches 34. With 4 items
				// and an offset of 6 the value is -2, which always passes.
				if ((lastItem >= scrollOffsetTotalItems || scrollOffsetTotalItems < 0) &&
						curPage < mTotalPages && curPage == mPageLoading) {
					onPageScrolledWithOffset(requestPage);
				}
			}
		}
	}

	@Override
	public void onPageScrolledWithOffset(int nextPageToLoad) {
		// Empty implementation
	}

	@Override
	public void onPageScrolled(int nextPageToLoad) {
		// Empty implementation
	}
	
	@Override
	@OverridingMethodsMustInvokeSuper
	public void onLastItemShown() {
		// Empty implementation
	}

	/* ######## METHODS ######## */

	/**
	 * Define an offset, in rows, from the end of the grid at which
	 * {@link #onPageScrolledWithOffset(int)} is fired.
	 * 
	 * @param rows
	 *          Number of rows before the end of the grid.
	 */
	public void setScrollCallbackOffset(@Nonnegative int rows) {
		// Items per row is read once here; if it changes later, call this again.
		mScrollCallbackOffset = rows * getItemsPerRow();
	}
	
	/**
	 * Define the total number of pages coming from the request result.
	 * <p>Default value is 0.
	 * 
	 * @param pages
	 *          Total number of pages to set
	 */
	@OverridingMethodsMustInvokeSuper
	protected void setTotalPages(@Nonnegative int pages) {
		mTotalPages = pages;
	}

	/**
	 * Reset pagination values to default (top of scroll on first page when
	 * created).
	 */
	@OverridingMethodsMustInvokeSuper
	protected void resetPagination() {
		// The scroll callback offset is kept across resets.
		mPageLoading = 0;
		mTotalPages = 0;
		mCurrentPage = 0;
		// Known default value, must be updated on scrolling
		mIsLastItemVisible = true;
	}
	
	/**
	 * Increment the current page count by 1.
	 */
	@OverridingMethodsMustInvokeSuper
	protected void incrementCurrentPage() {
		// Default behaviour increment by 1
		mCurrentPage++;
		if (mCurrentPage == mTotalPages) {
		}
	}
	
	/**
	 * Get the current page
	 * 
	 * @return The current page number. Start from 0.
	 */
	@Nonnegative
	protected int getCurrentPage() {
		return mCurrentPage;
	}
	
	/**
	 * Increment the page loading counter by 1.
	 */
	@OverridingMethodsMustInvokeSuper
	protected void incrementPageLoading() {
		// Default behaviour increment by 1
		mPageLoading++;
	}
	
	/**
	 * Get the page currently being loaded.
	 * 
	 * @return The page loading number. Start from 0.
	 */
	@Nonnegative
	protected int getPageLoading() {
		return mPageLoading;
	}
	
	/**
	 * Get the total number of pages.
	 * 
	 * @return The total number of pages. Start from 0.
	 */
	@Nonnegative
	protected int getTotalPages() {
		return mTotalPages;
	}
	
	/**
	 * Set the current page as being the last page in paging state, means current
	 * loading is also equal to the total of pages.
	 */
	@OverridingMethodsMustInvokeSuper
	protected void setLastPage() {
		// With all three counters equal, no further page is requested, and onLastItemShown() can
		// fire at the end.
		mTotalPages = mPageLoading = mCurrentPage;
	}

}
