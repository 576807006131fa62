package com.obreren.android.widget;

import android.widget.AbsListView;

/**
 * Scroll listener that asks for the next page when the user scrolls near the
 * end of the loaded items.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	/** How many items before the end trigger the next page */
	private static final int VISIBLE_THRESHOLD = 5;

	/** The last loaded page (the first one is 1) */
	private int mCurrentPage = 1;
	/** The item count after the last load */
	private int mPreviousTotalItemCount = 0;
	/** Whether a page is being loaded */
	private boolean mLoading = true;

	public EndlessScrollListener() {
	}

	/**
	 * Called when more items must be loaded.
	 * 
	 * @param page the page to load
	 * @param totalItemsCount the number of items loaded so far
	 */
	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		// The list was cleared: start again from the first page
		if (totalItemCount < mPreviousTotalItemCount) {
			mCurrentPage = 1;
			mPreviousTotalItemCount = totalItemCount;
			mLoading = totalItemCount == 0;
		}
		// The count grew: the requested page has arrived
		if (mLoading && totalItemCount > mPreviousTotalItemCount) {
			mLoading = false;
			mPreviousTotalItemCount = totalItemCount;
		}
		if (!mLoading && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
			mCurrentPage++;
			onLoadMore(mCurrentPage, totalItemCount);
			mLoading = true;
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Nothing to do
	}
}
