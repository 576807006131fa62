package com.obreren.android.client.ui.fragments;

/**
 * Interface to be implemented by classes that support paginated actions registered on {@link ListView} scroll
 */
public interface OnPaginatedScrollActionsListener {

    /**
     * Hook for pagination when page scrolled, with an offset to
     * initiate fetch actions
     *
     * @param nextPageToLoad the page index to load next
     */
    public void onPageScrolledWithOffset(int nextPageToLoad);

    /**
     * Hook for pagination when page scrolled, initiates fetch
     * actions
     *
     * @param nextPageToLoad the page index to load next
     */
    public void onPageScrolled(int nextPageToLoad);

    /**
     * Called when last item in loaded list is shown to the user
     */
    public void onLastItemShown();

}
