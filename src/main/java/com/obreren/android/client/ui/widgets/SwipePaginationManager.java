package com.obreren.android.client.ui.widgets;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;

import javax.annotation.Nonnull;

/**
 * This class supports a paged pagination used when a user can display the items
 * in a list using a swipe gesture or a click on a button, a pattern which may
 * be used in a single fragment or between different fragments (one fragment per
 * page).
 * 
 * The paging is initialized and calculated according to the position of the
 * current item, which is updated through {@link #onPageSelected(int)}; the
 * UI is then refreshed through
 * {@link SwipePaginationActionsInterface#updateItemRelatedUI(int)}.
 * 
 * A page is loaded when an item in it is selected or is contiguous to a
 * selected one.
 * 
 */
public class SwipePaginationManager extends PaginationManager implements
        ViewPager.OnPageChangeListener {

    private static final String TAG = SwipePaginationManager.class
            .getSimpleName();

    /**
     * Set when a load is requested and cleared by success, failure or cancel; while it is set, no
     * further load is requested.
     */
    private boolean mIsLoadingPage;

    private int mCurrentItemPosition;
    private int mOffsetPagesToLoadNextPage;

    private PagerAdapter mAdapter;
    private SwipePaginationActionsInterface mActionsInterface;

    /**
     * Creates a manager which handles the pagination of a list when the user
     * can displays each item in a swipe gesture or a click of a button.
     * 
     * @param contentList interface to update the view and to load another page
     * @param numberOfItemsPerPage number of items loaded in a single page, it
     *            is used to calculate when next page should be loaded
     * @param adapter adapter used by the {@link ViewPager}
     */
    public SwipePaginationManager(
            @Nonnull SwipePaginationActionsInterface contentList,
            int numberOfItemsPerPage, @Nonnull PagerAdapter adapter) {
        mActionsInterface = contentList;
        mAdapter = adapter;
        mIsLoadingPage = false;
        // Load the next page when a quarter of a page is left
        float calculatedOffset = numberOfItemsPerPage / 4.0F;
        mOffsetPagesToLoadNextPage = Math.round(calculatedOffset);
    }

    @Override
    public void initializePagination() {
        super.initializePagination();
        // Resets the position and the in-flight flag so a fresh list can load from page 1 again.
        mCurrentItemPosition = 0;
        mIsLoadingPage = false;
    }

    @Override
    public void onPageLoadSuccess(String nextPage) {
        super.onPageLoadSuccess(nextPage);
        mIsLoadingPage = false;
    }

    @Override
    public void onPageLoadFailed() {
        super.onPageLoadFailed();
        mIsLoadingPage = false;
    }

    @Override
    public void onPageLoadCancelled() {
        super.onPageLoadCancelled();
        // Cancelling clears the flag without changing mNextPage, so selecting an item near the end
        // retries the same page.
        mIsLoadingPage = false;
    }

    /**
     * Gets the current position of the list.
     * 
     * @return index of the selected/current item of the list
     */
    public int getCurrentItemPosition() {
        return mCurrentItemPosition;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentItemPosition = position;
        // The UI is updated on every selection, whether or not a page load follows.
        mActionsInterface.updateItemRelatedUI(position);
        // Loads next page if needed
        if (mNextPage != -1 && !mIsLoadingPage
                && (mOffsetPagesToLoadNextPage + position) + 1 >= mAdapter
                        .getCount()) {
            // Avoids loading multiple pages at a same time
            mIsLoadingPage = true;
            mActionsInterface.loadNextListPage();
            LogUtils.log(Log.DEBUG, TAG, "Loading page " + mNextPage
                    + ", current position: " + position);
        }
    }

    /**
     * Defines the interface used to update the ui and load next page.
     * 
     */
    public interface SwipePaginationActionsInterface {

        /**
         * Loads the content of the next page.
         */
        public abstract void loadNextListPage();

        /**
         * Updates the view of the activity related to the current item.
         * 
         * @param currentPagePosition
         */
        public abstract void updateItemRelatedUI(int currentPagePosition);
    }

}
