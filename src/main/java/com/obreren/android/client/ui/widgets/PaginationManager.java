/*
 * Tracks the index of the next page to request. It starts at 1 and is replaced by the parsed value
 * after each successful load. It becomes -1, meaning no further page, when the value is null or
 * unparseable or the load fails. A cancelled load leaves the index unchanged.
 */
package com.obreren.android.client.ui.widgets;

import com.github.obreren.droid_utils.logging.LogUtils;

import javax.annotation.CheckForNull;

/**
 * This class keeps an updated index of the next page to load in a paged
 * request.
 * 
 */
public class PaginationManager implements PaginationManagerInterface {

    private static final String TAG = PaginationManager.class.getSimpleName();

    protected int mNextPage;

    public PaginationManager() {
        initializePagination();
    }

    @Override
    public void initializePagination() {
        mNextPage = 1;
    }

    @Override
    public void onPageLoadSuccess(@CheckForNull String nextPage) {
        if (nextPage != null) {
            try {
                mNextPage = Integer.parseInt(nextPage);
            } catch (Exception e) {
                // A value such as "next" that fails to parse ends pagination instead of keeping
                // the old index.
                mNextPage = -1;
                LogUtils.logException(e);
            }
        } else {
            mNextPage = -1;
        }
    }

    @Override
    public void onPageLoadFailed() {
        mNextPage = -1;
    }

    @Override
    public void onPageLoadCancelled() {
    }

    @Override
    public int getNextPage() {
        return mNextPage;
    }
}
