package com.obreren.android.client.ui.widgets;

import javax.annotation.Nullable;

/**
 * An interface to manage the loading of the pages in a paged request.
 * 
 */
public interface PaginationManagerInterface {

    /**
     * Initializes the calculation of the next page to load.
     */
    public abstract void initializePagination();

    /**
     * Updates the pagination information using the next page of a response.
     * 
     * @param nextPage index of the next page, or null if there is none
     */
    public abstract void onPageLoadSuccess(@Nullable String nextPage);

    /**
     * This method should be called if there's an error during the request.
     */
    public abstract void onPageLoadFailed();

    /**
     * This method should be called if a request is cancelled.
     */
    public abstract void onPageLoadCancelled();

    /**
     * Gets the index of the next page to load in a paged request.
     * 
     * @return index of the page
     */
    public abstract int getNextPage();
}
