package com.obreren.android.ui.fragments.wikidate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.facebook.model.FacebookCollege;
import com.obreren.android.api.facebook.model.FacebookCollegeList;
import com.obreren.android.api.facebook.rest.FacebookUtils;
import com.obreren.android.api.model.user.BaseUserProfile.Gender;
import com.obreren.android.api.model.user.CurrentGirlUser;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.FacebookCollegesProxy;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.SearchActivityManagerInterface.SearchActivityInterface;
import com.obreren.android.client.ui.activities.SearchActivityManagerInterface.SearchModuleInterface;
import com.obreren.android.client.ui.fragments.LuluPaginatedListFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.ui.adapters.wikidate.CollegeSearchAdapter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The Fragment to search {@link FacebookCollege colleges}
 */
public final class CollegeSearchFragment
        extends LuluPaginatedListFragment
        implements SearchModuleInterface {

    private static final String TAG = CollegeSearchFragment.class
            .getSimpleName();

    /** Minimum number of letters to perform a college search */
    private static final int MIN_FB_SEARCH_LETTERS = 2;
    /**
     * This is the delay in milliseconds before a search starts. Each new query cancels the pending
     * one, so the lookup runs only after 800 ms without further input.
     */
    private static final long SEARCH_START_DELAY = 800;

    /** FacebookCollege proxy for searching colleges */
    private FacebookCollegesProxy mCollegesProxy;

    /** Adapter used on the list view and search results view */
    private CollegeSearchAdapter mAdapter;

    private final Handler mSearchHandler = new Handler();

    private TextView mEmptyTextView;

    private View mPreviousSearchesHeaderView;

    private View mProgressView;

    private LuluAsyncTasksManager mTasksManager;

    @CheckForNull
    private IBinder mSearchViewToken;

    @CheckForNull
    private CollegesSearchTask mCollegesSearchTask;

    @CheckForNull
    private Set<FacebookCollege> mSearchHistorySet;

    public DashboardBandsFragment mDashboardBandsFragment;

    public static CollegeSearchFragment
            newInstance(DashboardBandsFragment dbbfrag) {

        CollegeSearchFragment frag = new CollegeSearchFragment();
        frag.mDashboardBandsFragment = dbbfrag;
        frag.setTargetFragment(dbbfrag, 0);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCollegesProxy = (FacebookCollegesProxy) getContent(
                ContentManager.Content.COLLEGES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(
                R.layout.wikidate_college_search_fragment, null);

        mPreviousSearchesHeaderView = layout
                .findViewById(R.id.history_pink_header);
        showPinkHeaderView(false);

        // Use a 1px divider and no divider above the footer
        ListView listView = (ListView) layout.findViewById(android.R.id.list);
        listView.setDivider(getResources().getDrawable(R.color.lightest_gray));
        listView.setDividerHeight(1);
        listView.setFooterDividersEnabled(false);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LuluActivity luluActivity = getLuluActivity();
        mTasksManager = luluActivity.getTasksManager();
        mAdapter = new CollegeSearchAdapter(luluActivity);

        // Inflate the empty view/no results layout
        LayoutInflater inflater = getLayoutInflater();
        View emptyLayout = inflater.inflate(R.layout.search_adapter_empty_item,
                null);
        mEmptyTextView = (TextView) emptyLayout.findViewById(R.id.empty_text);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Set the empty view to display when there are no results
        setEmptyAdapterView(emptyLayout, params);
        // The empty view starts hidden, so nothing says "no results" while history is still
        // loading.
        setEmptyAdapterView(false);

        // Inflate and add the progress indicator, we will show/hide it as a
        // footer
        mProgressView = inflater.inflate(R.layout.progress_indicator_transparent, null);
        setFooterProgress(mProgressView);
        // The footer progress stays visible until the history task or a search finishes.
        showFooterProgress(true);

        // Show progress on the bottom of the list while loading
        addFooterProgress();

        loadSearchHistory(luluActivity);

        // Finish the construction by setting the adapter
        setListAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        // The search history is persisted asynchronously when the fragment is destroyed, not after
        // each search.
        mCollegesProxy.asyncSaveSearchHistory();
        mAdapter.clear();
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FacebookCollege selectedColumn = (FacebookCollege) l.getAdapter()
                .getItem(position);
        // mDashboardBandsFragment is assigned in newInstance. After the system recreates this
        // fragment it is taken from the target fragment.
        if (mDashboardBandsFragment == null) {
            mDashboardBandsFragment = (DashboardBandsFragment) getTargetFragment();
        }
        mDashboardBandsFragment.onCollegeSelected(selectedColumn);
    }

    public void loadSearchHistory(@Nullable LuluActivity activity) {

        CollegesSearchHistoryTask task = new CollegesSearchHistoryTask();
        mTasksManager.addAndExecute(task, activity);
    }

    @Override
    public void onSearchExpanded(@CheckForNull IBinder viewToken) {
        mSearchViewToken = viewToken;
    }

    @Override
    public void search(@Nonnull String text) {
        String trimmedText = text.trim();

        // Queries that arrive while the fragment is hidden are dropped entirely, and the current
        // list stays as it is.
        if (!this.isVisible()) {
            return; // This fragment is not currently visible
        }

        // Only search if the adapter was created
        if (mAdapter != null) {
            // Empty the list in case we clear the search with a single click
            cancelSearch();
            mAdapter.clear();

            int length = trimmedText.length();

            // We want to search if there are enough characters
            if (length < MIN_FB_SEARCH_LETTERS) {

                // Do not show the empty search text if partial search string
                mEmptyTextView.setText("");

                Set<FacebookCollege> searchHistorySet = mSearchHistorySet;
                // Search history appears only for a fully empty query and only once the history
                // task has filled it. A one-letter query shows the empty view instead.
                if (length == 0 && searchHistorySet != null
                        && searchHistorySet.size() > 0) {
                    // Show last search when trimmed text is empty
                    showPinkHeaderView(true);
                    setEmptyAdapterView(false);
                    mAdapter.addAllElements(searchHistorySet);
                } else {
                    showPinkHeaderView(false);
                    setEmptyAdapterView(true);
                }

                // Hide the progress bar
                showFooterProgress(false);
                return;
            }

            // Hide the search history header
            showPinkHeaderView(false);

            // Show the search progress and search for colleges
            setEmptyAdapterView(false);
            mEmptyTextView.setText(R.string.wikidate_search_college_empty);
            searchColleges(trimmedText);
        }
    }

    @Override
    public void searchSubmit(@CheckForNull String text) {
        // Hide the soft keyboard because the click was triggered by its action
        hideSoftKeyboard(mSearchViewToken);
    }

    private void showFooterProgress(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        // INVISIBLE keeps the footer's height in the list, while the header below uses GONE and
        // collapses.
        mProgressView.setVisibility(visibility);
    }

    private void showPinkHeaderView(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        mPreviousSearchesHeaderView.setVisibility(visibility);
    }

    private void searchColleges(@Nonnull final String trimmedText) {

        // Set the adapter to load elements
        showFooterProgress(true);

        // Launch the search task
        mSearchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final LuluActivity activity = getLuluActivity();

                // only search if the activity is valid
                if (activity != null && !activity.isFinishing()) {
                    // The task is created only when the delayed runnable fires, so
                    // mCollegesSearchTask always refers to the latest started search, which
                    // cancelSearch can stop.
                    mCollegesSearchTask = new CollegesSearchTask(trimmedText);
                    mTasksManager.addAndExecute(mCollegesSearchTask, activity);
                }
            }
        }, SEARCH_START_DELAY);
    }

    private void cancelSearch() {
        // Remove any previous search call and cancel the running task
        mSearchHandler.removeCallbacksAndMessages(null);
        if (mCollegesSearchTask != null) {
            // A task cancelled before doInBackground runs skips the Facebook call and returns
            // null.
            mCollegesSearchTask.cancel(true);
        }
    }

    private class CollegesSearchHistoryTask extends
            LuluAsyncTask<Void, Set<FacebookCollege>> {

        private final MyProfileProxy mProfileProxy;

        /**
         * This field is written on the background thread and read in onPostExecute on the main
         * thread.
         */
        private volatile FacebookCollege mUserCollege;

        public CollegesSearchHistoryTask() {
            mProfileProxy = (MyProfileProxy) CollegeSearchFragment.this.getContent(
                ContentManager.Content.MY_PROFILE);
        }

        @Override
        protected Set<FacebookCollege> doInBackground(
                LuluActivity... params) {
            // Must preserve insertion order
            Set<FacebookCollege> colleges = new LinkedHashSet<>();
            try {
                // Get the current user
                CurrentGirlUser currentUser =
                        (CurrentGirlUser) mProfileProxy
                                .getMyProfileSync(
                                        null,
                                        Gender.FEMALE);

                if (currentUser != null) {
                    // Load the user college information
                    String[] userColleges = currentUser.getSchools();

                    if (userColleges != null && userColleges.length > 0) {
                        // Only pick 1 college ID
                        String userCollegeId = userColleges[0];
                        mUserCollege = mCollegesProxy.getCollege(null,
                                userCollegeId);
                    }
                }
                // Load the search history
                colleges.addAll(mCollegesProxy.loadSearchHistory());

            } catch (Exception e) {
                // On any failure, whatever was collected so far is returned, which may be an empty
                // set, so onPostExecute still runs.
                handleExceptions(e, params[0]);
            }

            return colleges;
        }

        @Override
        protected void onPostExecute(@Nonnull Set<FacebookCollege> colleges) {
            Activity activity = CollegeSearchFragment.this.getActivity();

            if (activity != null && !activity.isFinishing()) {
                // This keeps a reference to the same set that may receive the user's college
                // below. A later empty query will then also show that college.
                mSearchHistorySet = colleges;
                TextView textPinkView = (TextView) mPreviousSearchesHeaderView
                        .findViewById(R.id.pink_item_text);

                // The user's own college is shown only when there is no search history. In that
                // case the header text changes to match.
                if (colleges.isEmpty()) {
                    // Show message instead of search history
                    textPinkView.setText(
                            R.string.wikidate_your_college);

                    // Use user college only if there is no search history
                    if (mUserCollege != null) {
                        colleges.add(mUserCollege);
                    }
                }

                // Avoid to override a search result
                SearchActivityInterface searchActivity = (SearchActivityInterface) activity;
                String currentQuery = searchActivity.getCurrentQuery();

                // History is shown only while no query is typed, so it never replaces results of a
                // search already in progress.
                if (currentQuery == null || currentQuery.length() == 0) {

                    if (colleges.size() > 0) {
                        showPinkHeaderView(true);
                        mAdapter.addAllElements(colleges);
                        setEmptyAdapterView(false);
                    } else {
                        setEmptyAdapterView(true);
                    }
                }

                // Hide the loading progress
                showFooterProgress(false);
            }
        }
    }

    private class CollegesSearchTask extends
            LuluAsyncTask<Void, FacebookCollegeList> {

        private final String mQueryText;

        public CollegesSearchTask(@Nonnull String queryText) {
            super();
            mQueryText = queryText;
        }

        @Override
        protected void onPreExecute() {
            // Hide the previous search results and empty view
            mAdapter.clear();
            // The list is cleared again at task start, because history items may have been added
            // after search() cleared it.
            setEmptyAdapterView(false);
        }

        @Override
        protected FacebookCollegeList doInBackground(LuluActivity... params) {
            FacebookCollegeList fbResponse = null;

            if (!isCancelled()) {
                // The query is escaped before being placed in FQL, so quotes or special characters
                // in user input do not change the query.
                String escapedText = FacebookUtils.escapeFQLText(mQueryText);
                try {
                    fbResponse = mCollegesProxy.searchColleges(getAction(),
                            escapedText);
                } catch (Exception e) {
                    handleExceptions(e, params[0]);
                }
            }

            return fbResponse;
        }

        @Override
        protected void onPostExecute(
                @CheckForNull FacebookCollegeList collegesList) {
            Activity activity = CollegeSearchFragment.this.getActivity();
            if (activity != null && !activity.isFinishing()) {

                List<FacebookCollege> colleges;

                if (collegesList != null &&
                        (colleges = collegesList.getList()) != null) {

                    // An empty result shows the empty view with the "no results" text set in
                    // search().
                    setEmptyAdapterView((colleges.size() == 0) ? true
                            : false);
                    mAdapter.addAllElements(colleges);
                } else {
                    setEmptyAdapterView(true);
                }

                // Hide the loading progress
                showFooterProgress(false);
            }
        }
    }
}
