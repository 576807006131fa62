package com.obreren.android.client.ui.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * An extension of SwipeRefreshLayout with a list which is necessary to check
 * the position of a list in a {@link SwipeRefreshLayout} in order to allow the
 * pull to refresh to perform correctly.
 * 
 */
public class SwipeRefreshLayoutWithList extends SwipeRefreshLayout {

    private ListView mListView;
    private Context mContext;

    public SwipeRefreshLayoutWithList(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutWithList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Returning false lets the pull to refresh start; true leaves the drag to the child.
     */
    @Override
    public boolean canChildScrollUp() {
        boolean canScrollUp = false;
        /*
         * When a list view is set, the list can scroll up unless its first
         * item is visible and aligned to the top.
         */
        if (mListView == null) {
            // Using default SwipeRefreshLayout
            canScrollUp = super.canChildScrollUp();
        } else {
            // Using custom ListView check implementation
            if (mListView.getFirstVisiblePosition() != 0
                    || mListView.getChildAt(0) == null
                    || mListView.getChildAt(0).getTop() != 0) {
                canScrollUp = true;
            }
        }
        return canScrollUp;
    }

    /**
     * Passing null restores the default SwipeRefreshLayout check.
     */
    public void setListView(ListView listView) {
        mListView = listView;
    }

}
