package com.obreren.android.client.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import javax.annotation.Nonnegative;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Turns list scroll positions into page-load callbacks. The subclass keeps the counters current
 * with setTotalPages, incrementPageLoading and incrementCurrentPage, and onScroll only reads them.
 */
public abstract class LuluPaginatedListFragment extends LuluListFragment
                                          implements OnPaginatedScrollActionsListener {

    /**
     * Number of rows before the end of the list at which onPageScrolledWithOffset fires. With 20
     * rows the threshold is 15, so showing row 15 requests the next page. With fewer than 5 rows
     * the threshold is negative, so any scroll that is not at the bottom qualifies.
     */
    protected static final int SCROLL_CALLBACK_OFFSET = 5;

    /**
     * The page that is <em>currently</em> being loaded.<br>
     * Page 2 will be loaded, for example, when the user scrolls
     * after page1 has been loaded.
     */
    private int mPageLoading = 0;

    /**
     * The total number of pages to load - supplied by the server.
     * Should be set as soon as it becomes available, and reset
     * on pagination reset
     */
    private int mTotalPages = 0;

    /**
     * Current page that is being displayed to the user
     */
    private int mCurrentPage = 0;

    /**
     * If the last item in the list is visible at the moment
     */
    private boolean mIsLastItemVisible = true;

    /**
     * Matches the standard {@link ListFragment} signature, where the content is
     * inflated, and then its root is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    /*************** Pagination-related code ****************/

    @Override
    public void onScroll(AbsListView view,
            int firstVisibleItem,
            int visibleItemCount,
            int totalItemCount) {

        /* Indicates the last item in the view, shown by scrolling
         * (never 0 because it's visibleItemCount is > 0) */
        int lastItemShown = firstVisibleItem + visibleItemCount;
        // A page is requested only while mCurrentPage == mPageLoading, that is, once the previous
        // load has been counted by incrementCurrentPage. While a load is still in flight,
        // mPageLoading is one ahead and no duplicate callback is sent.
        int nextPageToLoad = mCurrentPage; // the +1 will be added on callback

        // lastItemShown is one past the last visible index, so equality means the final row is on
        // screen.
        if (lastItemShown == totalItemCount) { // last element shown
             // Both the bottom branch and the offset branch can pass the same page number. The
             // subclass must call incrementPageLoading as soon as it starts fetching, or every
             // scroll event repeats the request.
             if (nextPageToLoad < mTotalPages) {
                // we are still loading stuff!

                // load the next page, given that it is the one being loaded,
                // otherwise we are still scrolling, but we should NOT load more items
                if (nextPageToLoad == mPageLoading) {
                    // call back with the next page
                    onPageScrolled(nextPageToLoad + 1);
                }

            } else if (nextPageToLoad >= mTotalPages
                    && nextPageToLoad >= mPageLoading
                    && !mIsLastItemVisible) {
                // totalPages == 0 or there are no other pages -> last page has been fetched!
                mIsLastItemVisible = true;
                // mIsLastItemVisible starts true and is cleared only by the non-bottom branch. So
                // this fires once each time the bottom is reached again, and never before the user
                // has moved away from the bottom.
                onLastItemShown();
            }
        } else {
            // this is a scroll action upward, so we are not visualizing the last item
            mIsLastItemVisible = false;

            /* this is a threshold for the amount of items before the end of the list
             * that will trigger a request to load more data - the list should be _seamless_,
             * and so the user shoudn't notice after a single swipe of the finger that
             * more items were added */
            int scrollOffset = totalItemCount - SCROLL_CALLBACK_OFFSET;

            /* if we have enough items in the list she is currently seeing,
             * load next page on the background */
            if ((lastItemShown >= scrollOffset || scrollOffset < 0)) {
                // if this is a rotation, then at that point totalItemCount > 0
                // and the scrollOffset is < 0

                // we are still loading stuff!
                if (nextPageToLoad < mTotalPages) {
    
                    // load the next page, given that it is the one being loaded,
                    // otherwise we are still scrolling, but we should NOT load more items
                    if (nextPageToLoad == mPageLoading) {
                        // call back with the next page
                        onPageScrolledWithOffset(nextPageToLoad + 1);
                    }
                }
            }
        }
    }


    @Override
    public void onPageScrolledWithOffset(int nextPageToLoad) {

    }

    @Override
    public void onPageScrolled(int nextPageToLoad) {

    }

    /**
     * Hook method that is called when the last item in the list is displayed to the use (on bottom scroll)
     */
    @Override
    @OverridingMethodsMustInvokeSuper
    public void onLastItemShown() {
    }


    /**
     * See {@link #resetPagination(boolean)}
     */
    protected void resetPagination() {
        resetPagination(true);
    }

    /**
     * Resets pagination to its initial status
     */
    protected void resetPagination(boolean removeListFooter) {
        // pagination vars
        mPageLoading = 0;
        mTotalPages = 0;
        mCurrentPage = 0;

        if (removeListFooter) {
            removeFooterProgress();
        }
    }


    /**
     * See {@link #incrementCurrentPage(boolean)}
     */
    protected void incrementCurrentPage() {
        incrementCurrentPage(true);
    }

    /**
     * Increase the count of the currently shown page.<br>
     * MUST be called when a new range of items is added
     */
    protected void incrementCurrentPage(boolean removeListFooter) {
        // check for existence of pages (== 1 is for the case of just 1 page!)
        if (++mCurrentPage == mTotalPages
                && removeListFooter) {
            // The pre-increment compares the new count. After page 3 of 3 arrives, mCurrentPage
            // becomes 3 and the footer is removed. While mTotalPages is still 0, the two never
            // match.
            removeFooterProgress();
        }
    }

    /**
     * Get the currently visualized page
     *
     * @return the {@link #mCurrentPage}
     */
    protected int getCurrentPage() {
        return mCurrentPage;
    }


    /**
     * Increase the count of pages being loaded.<br>
     * Called when <strong>new data is fetched after scroll</strong> (not for initial loading!)
     */
    protected void incrementPageLoading() {
        // This counter is the guard in onScroll. Until it is incremented, each scroll event near
        // the end fires another callback for the same page.
        mPageLoading++;
    }

    /**
     * The page that is <em>currently</em> being loaded
     *
     * @return {@link #mPageLoading}
     */
    protected int getPageLoading() {
        return mPageLoading;
    }


    /**
     * Sets the number of pages and, possibly, adds the bottom progress bar
     *
     * @param totalPages the total number of pages to load (<strong>MUST be the server-supplied number!</strong>)
     * @param addListFooter if to call {@link #addFooterProgress()} in case the number of pages is more than 1
     */
    protected void setTotalPages(@Nonnegative int totalPages, boolean addListFooter) {
        mTotalPages = totalPages;

        if (addListFooter) {
            // A footer spinner appears only when more than one page exists. A single page, or zero
            // pages, gets bottom padding instead, and only when mListFooterHeight is positive.
            if (totalPages > 1) {
                addFooterProgress();
            } else if (mListFooterHeight > 0) {
                addListBottomPadding(mListFooterHeight);
            }
        }
    }

    /**
     * See {@link #setTotalPages(int, boolean)}
     *
     * @param totalPages
     */
    protected void setTotalPages(@Nonnegative int totalPages) {
        setTotalPages(totalPages, true);
    }

    /**
     * If it is the last page, no additional loading should happen. <br>
     * This hook can be called in {@link #onPageScrolled(int)}, and 'locks' the pagination.
     * Should be used to lock pagination when there are no more elements to load.<br>
     * <strong>Cannot restore pagination - use it wisely!</strong>
     */
    protected void setLastPage() {
        // Collapses the total and the loading page onto the current page, so nextPageToLoad <
        // mTotalPages is false and onScroll sends no more page callbacks. Only setTotalPages or
        // resetPagination raise mTotalPages again.
        mPageLoading = mTotalPages = mCurrentPage;
    }

    /**
     * Get the total number of pages to load.
     *
     * @return {@link #mTotalPages}
     */
    protected int getTotalPages() {
        return mTotalPages;
    }
}
