package com.obreren.android.client.ui.activities;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.SearchView;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.base.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A helper that handles the search queries from activities with Action bars.
 * 
 */
@NotThreadSafe
@Nonnull
public class SearchActivityManagerSherlock implements
        SearchActivityManagerInterface, SearchView.OnQueryTextListener {

    /** The Logging TAG */
    private static final String TAG = SearchActivityManagerSherlock.class
            .getSimpleName();

    // Bundle keys
    private static final String BUNDLE_SEARCH_ACTIVE = "search_active";
    private static final String BUNDLE_QUERY_STRING = "query_string";

    /** Delay for redrawing the search flow in the action bar */
    private static final int SOFT_INPUT_DELAY = 50; // ms

    /** Cache the callback to the activity that owns the search view */
    @Nonnull
    private final LuluBaseActivity mActivity;

    /** A runnable posting/delaying mechanism primarily used to execute tasks after
     * an SOFT_INPUT_DELAY. */
    private final Handler mPostHandler = new Handler();

    private final boolean mAlwaysExpanded;
    private boolean mSearchActive;
    @CheckForNull
    private String mQueryText;

    /** The search view */
    @CheckForNull
    private SearchView mSearchItem;

    /** The callback to the search module of the activity. */
    @Nonnull
    private final SearchModuleInterface mSearchModule;

    /**
     * @param activity
     *            the owning activity, must implement SearchActivityInterface
     * @param module
     *            callback to the search module. Can't be null.
     * @param alwaysExpanded
     *            if true, the search is always active, otherwise it is
     *            active only from when the user clicks the search view
     *            until the search view is closed (ie: {@link #getCurrentQuery()}
     *            will return null after the search view is closed)
     * @param searchView will be used as searchBox
     */
    public SearchActivityManagerSherlock(
            @Nonnull final LuluBaseActivity activity,
            @Nonnull final SearchModuleInterface module,
            final boolean alwaysExpanded,
            final SearchView searchView) {
        super();
        // Throws IllegalArgumentException otherwise; the close listener casts mActivity to
        // SearchActivityInterface.
        Preconditions
                .checkArgument(activity instanceof SearchActivityInterface);
        this.mActivity = activity;
        this.mSearchModule = module;
        // An always-expanded search starts active and never leaves that state, because no close
        // listener is set.
        this.mSearchActive = alwaysExpanded;
        this.mAlwaysExpanded = alwaysExpanded;
        this.mSearchItem = searchView;
        // The view must not be null; prepareSearchMenu dereferences it at once.
        prepareSearchMenu(mSearchItem);
    }

    @Override
    public boolean expandSearchView() {
        // Returns true only if the view actually changed state.
        if ((mSearchItem != null) && mSearchItem.isIconified()) {
            mSearchItem.onActionViewExpanded();
            return true;
        }
        return false;
    }

    @Override
    public boolean collapseSearchView() {
        if ((mSearchItem != null) && !mSearchItem.isIconified()) {
            mSearchItem.onActionViewCollapsed();
            return true;
        }
        return false;
    }

    @Override
    @CheckForNull
    public String getCurrentQuery() {
        // A stored query is hidden while search is inactive.
        return mSearchActive ? mQueryText : null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing key gives false and null, i.e. inactive with no query.
        mSearchActive = savedInstanceState.getBoolean(BUNDLE_SEARCH_ACTIVE);
        mQueryText = savedInstanceState.getString(BUNDLE_QUERY_STRING);
    }

    @Override
    public void onResume() {
        if (mSearchActive) {
            // Re-opens search 50 ms after resume and re-runs any stored query. This is skipped if
            // the activity is finishing by then.
            mPostHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!mActivity.isFinishing()) {
                        mActivity.onSearchRequested();
                        if (mQueryText != null) {
                            mSearchModule.search(mQueryText);
                        }
                    }
                }
            }, SOFT_INPUT_DELAY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_SEARCH_ACTIVE, mSearchActive);
        // A null query is stored as null and restored as null.
        outState.putString(BUNDLE_QUERY_STRING, mQueryText);
    }

    @Override
    public void onCreateOptionsSearchMenu(SearchView searchView) {
        LogUtils.log(Log.VERBOSE, TAG, "onCreateOptionsSearchMenu()");
        mSearchItem = searchView;
        prepareSearchMenu(searchView);
    }

    /**
     * Runs again for each new view from onCreateOptionsSearchMenu, so that view gets its own
     * listeners.
     */
    private void prepareSearchMenu(@Nonnull final SearchView searchView) {
        final SearchManager searchManager = (SearchManager) mActivity
                .getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(mActivity.getComponentName()));
        if (mAlwaysExpanded) {
            setTextListener(searchView);
        } else {
            // Just listen to the onSearchActionClick
            setTextListener(searchView);
            searchView.setOnSearchClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // First perform a redraw delay to give time for the search
                    // item to expand
                    searchView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            searchView.requestFocus();
                            searchView.performClick();
                            mActivity.forceSoftInputShow(searchView);
                        }
                    }, SOFT_INPUT_DELAY);
                    // Re-attaches the query listener, which onClose removes.
                    setTextListener(searchView);
                    mSearchActive = true;
                }

            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    mSearchActive = false;
                    mQueryText = null;
                    // Nullify the query listener
                    searchView.setOnQueryTextListener(null);
                    // Force soft input hide
                    mActivity.forceSoftInputHide(searchView);
                    // avoid search_view to intercept button click
                    searchView.clearFocus();
                    // Hide the search box
                    ((SearchActivityInterface) mActivity).showSearch(
                            false, false);
                    return true;
                }

            });
        }
    }

    private void setTextListener(@Nonnull final SearchView searchView) {
        // On a view with no listener yet, setting the text before attaching this listener means
        // the restored text does not trigger a search.
        searchView.setQuery(mQueryText, false);
        searchView.setOnQueryTextListener(this);
        mSearchModule.onSearchExpanded(searchView.getWindowToken());
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Text is kept even while inactive, but a search runs only while active.
        mQueryText = newText;
        if (mSearchActive) {
            mSearchModule.search(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        this.mQueryText = query;
        // Submit the query to the search module
        mSearchModule.searchSubmit(query);

        // Returning false lets the SearchView also carry out its default submit action.
        return false;
    }

}
