package com.obreren.android.wikidate;

import android.os.Bundle;
import android.util.Log;

import com.github.obreren.droid_utils.content.ContentProxy.ActionType;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.user.CurrentGirlUser;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.CardSorting;
import com.obreren.android.api.model.wikidate.GuysList;
import com.obreren.android.api.rest.params.GuysListParams;
import com.obreren.android.client.content.ContentManager.Content;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.ui.tasks.LuluGuysLoaderTask;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Dashboard guys loader. Friends and latest close guys are loaded on the main
 * list. College and distant guys are loaded on the alternative list.
 */
public class DashboardGuysLoader extends DashboardAbstractGuysLoader {

    private static final String TAG = DashboardGuysLoader.class.getSimpleName();

    /**
     * The same page size is used for loads and prefetches.
     */
    private static final int PER_PAGE = 20;
    /**
     * Stored in the last-page counters to mark a list as fully loaded. Otherwise a counter is 0
     * before any load, or else the last page parsed from the server.
     */
    private static final int NO_MORE_ELEMENTS = -1;
    /** Arguments tag for instance state store/restore */
    private static final String DASHBOARD_TYPE = "dashboard_type";
    private static final String ACTION_TYPE = "action_type";

    @Nonnull
    private final GuysProxy mGuysProxy;

    // variables for main (friends/latests) and alternative (college/distance)
    // lists management
    private DashboardType mCurrentDashboard;
    /**
     * Last loaded page of the main list: 0, a parsed page number, or NO_MORE_ELEMENTS.
     */
    private int mLastPageMainList;
    /**
     * Last loaded page of the alternative list, with the same values as the main counter.
     */
    private int mLastPageAltList;
    private ActionType mActionType;
    /** user school to be loaded in the alternative College list */
    private final String mUserCollege;

    /** Whether has restored state or not */
    private boolean mRestoredState;

    /**
     * Represents the 2 dashboards with the parameters needed to load Guys Main
     * list and Alternative Guys list (if any).
     */
    private enum DashboardType {
        DASHBOARD1_COLLEGE(CardSorting.FRIENDS, CardSorting.COLLEGE),
        DASHBOARD1_DISTANCE(CardSorting.FRIENDS, CardSorting.DISTANCE_CLOSE),
        /**
         * This dashboard has no alternative list.
         */
        DASHBOARD2_LATESTS(CardSorting.LATEST_CLOSE, null);

        private final CardSorting mMainCardSorting;
        private final CardSorting mAltCardSorting;

        private DashboardType(final CardSorting mainCardSorting,
                final CardSorting altCardSorting) {
            mMainCardSorting = mainCardSorting;
            mAltCardSorting = altCardSorting;
        }

        public CardSorting getMainCardSorting() {
            return mMainCardSorting;
        }

        public CardSorting getAltCardSorting() {
            return mAltCardSorting;
        }
    }

    /** Loader for Dashboard Lulu Guys' Main List */
    private class LuluGuysMainListLoaderTask extends LuluGuysLoaderTask {

        /**
         * Determines if this task is the only one loading the main list or not,
         * meaning that there is also a second task launched for the alternative
         * list.
         */
        private final boolean mIsOnlyTask;

        /**
         * @param guysListParams Parameters which will be used for GuysList
         *            request
         * @param isSingle whether this task delivers its result to the
         *            listener in its own onPost method
         */
        public LuluGuysMainListLoaderTask(
                @Nonnull final GuysListParams guysListParams,
                final boolean isSingle) {
            super(mGuysProxy, guysListParams);
            mIsOnlyTask = isSingle;
        }

        @Override
        protected void onPostExecute(@Nullable final GuysList guysList) {
            // set the content on the Activity only if this is the only task
            // executing for the Main list
            if (mIsOnlyTask) {
                // Parsing the result here also advances the main page counter and may start a
                // prefetch.
                final ImmutableList<GuyProfile> guysMainList = handleNewLuluMainList(guysList);
                // notify listener of the newly loaded lists
                mListener.onGuysLoaded(guysMainList, null);
            }
        }

    }

    /**
     * Loader for Dashboard Alternative Guys list: College or Distance lists. It
     * uses the result of the main list loader task to be sure the main list has
     * finished to load before terminate the execution
     */
    private class LuluAltGuysListLoaderTask extends
            LuluAsyncTask<Void, GuysList> {

        @Nonnull
        private final GuysListParams mGuysListParams;
        /**
         * The maybe running main list task, or null when only the alternative
         * list is loaded
         */
        @Nullable
        private final LuluGuysMainListLoaderTask mMainListTask;
        /**
         * The loaded main GuysList, if a main list task was running when this
         * task was launched
         */
        @CheckForNull
        private volatile GuysList mMainGuysList = null;

        /**
         * @param guysListParams Parameters which will be used for GuysList
         *            request
         * @param mainListTask the parallel running main list task, or null if
         *            no main list task is running
         */
        public LuluAltGuysListLoaderTask(
                @Nonnull final GuysListParams guysListParams,
                @Nullable final LuluGuysMainListLoaderTask mainListTask) {
            mGuysListParams = guysListParams;
            mMainListTask = mainListTask;
        }

        @Override
        protected GuysList doInBackground(final LuluActivity... activities) {
            GuysList result = null;
            // Both the alternative load and the wait on the main task share this try. Any
            // exception goes to handleExceptions, and the result stays null if the alternative
            // load itself failed.
            try {
                // First load the requested alternative list
                result = mGuysProxy.getGuysList(getAction(), mGuysListParams);
                // If there is a parallel running main list task
                if (mMainListTask != null) {
                    // wait for him to execute and get its result
                    mMainGuysList = mMainListTask.get();
                }
            } catch (final Exception e) {
                // This requires at least one activity argument; addAndExecute is given mActivity.
                handleExceptions(e, activities[0]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(@Nullable final GuysList guysList) {

            // handle new or no list
            ImmutableList<GuyProfile> guysMainList = null;
            // mMainGuysList is volatile because it is written in doInBackground and read here on
            // the UI thread.
            if (mMainGuysList != null) {
                guysMainList = handleNewLuluMainList(mMainGuysList);
            }
            final ImmutableList<GuyProfile> guysAltList = handleNewAltList(guysList);
            // notify listener
            mListener.onGuysLoaded(guysMainList, guysAltList);
        }

    }

    /**
     * Sets up the resources needed to begin the creation of a new Dashboard.
     * 
     * @param activity the {@link LuluActivity} where the fragment is running.
     * @param firstTimeDashboard whether this is the first time a dashboard is
     *            loaded or not.
     * @param listener listener for the guys onGuysLoaded event
     */
    public DashboardGuysLoader(@Nonnull final LuluActivity activity,
            final boolean firstTimeDashboard,
            @Nonnull final OnGuysLoadedSimpleListener listener) {
        super(activity, firstTimeDashboard, listener);

        mGuysProxy = (GuysProxy) mActivity.getContent(Content.GUYS);
        mUserCollege = getUserCollege();

        // init list tracking variables
        initializeListVariables();
        // default values for variables for initial Dashboard1 Creation
        mCurrentDashboard = DashboardType.DASHBOARD1_COLLEGE;
        mActionType = ActionType.NORMAL;
    }

    /**
     * Initialize or re-initialize the last page variables which are used to
     * track the page to load and to flag if there are more pages to load
     */
    private void initializeListVariables() {
        mLastPageMainList = 0;
        mLastPageAltList = 0;
        mRestoredState = false;
    }

    @Override
    public void onCreate() {
        // does nothing
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The restored values replace the constructor defaults until the next
            // startNewDashboard.
            mCurrentDashboard = (DashboardType) savedInstanceState
                    .getSerializable(DASHBOARD_TYPE);
            mActionType = (ActionType) savedInstanceState
                    .getSerializable(ACTION_TYPE);
            mRestoredState = true;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saving current state
        outState.putSerializable(DASHBOARD_TYPE, mCurrentDashboard);
        outState.putSerializable(ACTION_TYPE, mActionType);
    }

    @Override
    public void onDestroy() {
        mTasksManager.cancelAllTasks(true);
    }

    @Override
    public void startNewDashboard(final boolean refresh) {
        mTasksManager.cancelAllTasks(true);
        // Right after a restore, the restored dashboard and action type are kept for one start
        // only. The flag is cleared, and the page counters stay at their initial 0.
        if (!mRestoredState) {
            mActionType = refresh ? ActionType.REFRESH : ActionType.NORMAL;
            // Dashboard 1 uses the college list when the profile has a school, and the distance
            // list otherwise.
            mCurrentDashboard = mUserCollege != null ? DashboardType.DASHBOARD1_COLLEGE
                    : DashboardType.DASHBOARD1_DISTANCE;
            initializeListVariables();
        } else {
            mRestoredState = false;
        }
    }

    @Override
    public void refreshDashboard() {
        // Running tasks are cancelled before the counters are reset, so their results cannot
        // update the new counters.
        mTasksManager.cancelAllTasks(true);
        // Both counters are reset to 0 before the switch, so returning to dashboard 1 starts both
        // lists from page 1.
        initializeListVariables();
        mActionType = ActionType.REFRESH;

        // generate a new CardSorting for the requested new Dashboard lists
        switch (mCurrentDashboard) {
        // if Main: order by friend + college or friend + distance
        case DASHBOARD1_COLLEGE:
        case DASHBOARD1_DISTANCE:
            // don't load alternative list next time
            mLastPageAltList = NO_MORE_ELEMENTS;
            mCurrentDashboard = DashboardType.DASHBOARD2_LATESTS;
            break;
        // if Latests: switch back to college or distance
        case DASHBOARD2_LATESTS:
            // next time load college list if available, or distant list
            mCurrentDashboard = mUserCollege != null ? DashboardType.DASHBOARD1_COLLEGE
                    : DashboardType.DASHBOARD1_DISTANCE;
            break;
        }
    }

    @Override
    public void loadMoreGuys() {
        // lists management for loadMoreGuys task
        switch (mCurrentDashboard) {
        case DASHBOARD1_COLLEGE:
        case DASHBOARD1_DISTANCE:
            // dashboard1: main list contains friends, alternative list
            // contains college/distance: load them both and wait for them to
            // return a result
            if (mLastPageMainList == NO_MORE_ELEMENTS
                    && mLastPageAltList == NO_MORE_ELEMENTS) {
                // Both lists are exhausted, so the listener gets two nulls and no task is started.
                mListener.onGuysLoaded(null, null);
                break;
            }
            // no more main list: load only alternative list
            if (mLastPageMainList == NO_MORE_ELEMENTS
                    && mLastPageAltList != NO_MORE_ELEMENTS) {
                // No main task is passed, so the alternative task does not wait, and it delivers
                // null for the main list.
                launchAltListTask(mCurrentDashboard.getAltCardSorting(), null);
                break;
            }
            // no more alternative list: set main list content and load more
            // pages
            else if (mLastPageMainList != NO_MORE_ELEMENTS
                    && mLastPageAltList == NO_MORE_ELEMENTS) {
                // Only the main list can grow, so this task delivers its own result.
                launchLuluMainListTask(mCurrentDashboard.getMainCardSorting(),
                        true);
                break;
            }
            // both main and alternative list can potentially load more
            // elements: launch both in parallel and set content only when they
            // both return a result
            else {
                // false keeps this task from calling the listener. Its GuysList is collected by
                // the alternative task, which updates both page counters in one onPostExecute.
                final LuluGuysMainListLoaderTask luluMainListLoaderTask = launchLuluMainListTask(
                        mCurrentDashboard.getMainCardSorting(), false);
                // launch alternative list task too which takes the result of
                // the main list task to be sure that it's finished before
                // returning from the onPost of the alt list task
                launchAltListTask(mCurrentDashboard.getAltCardSorting(),
                        luluMainListLoaderTask);
                break;
            }
        // Every branch of the previous case ends in break, so control never falls through to here.
        case DASHBOARD2_LATESTS:
            // dashboard2: only main list that uses latests close cardsorting
            if (mLastPageMainList != NO_MORE_ELEMENTS) {
                // set main list content and load more pages
                launchLuluMainListTask(mCurrentDashboard.getMainCardSorting(),
                        true);
            } else {
                // The latests list is exhausted, so the listener gets two nulls and no task is
                // started.
                mListener.onGuysLoaded(null, null);
            }
            break;
        }
    }

    /**
     * Method used to get the current user college in order to add it as an
     * alternative list card sorting.
     * 
     * @return current user college or null if none
     */
    @CheckForNull
    private String getUserCollege() {
        final MyProfileProxy myProfileProxy = (MyProfileProxy) mActivity
                .getContent(Content.MY_PROFILE);
        final CurrentGirlUser currentUserProfile = (CurrentGirlUser) myProfileProxy
                .getMyProfile();
        if (currentUserProfile != null) {
            final String[] userSchools = currentUserProfile.getSchools();
            // A null or empty schools array gives no college. Otherwise the last element is used.
            if (userSchools != null && userSchools.length > 0) {
                // extract the value of the last element in the Schools
                // array. It should be the college name
                return userSchools[userSchools.length - 1];
            }
        }
        return null;
    }

    /**
     * This method takes care of doing all the business logic to handle a new
     * Lulu Main list.
     * 
     * @param newList the newly loaded main GuysList, or null
     * @return The result to pass onto the Activity's listener (ListFragments):
     *         an unmodifiable list
     */
    @CheckForNull
    private ImmutableList<GuyProfile> handleNewLuluMainList(
            @CheckForNull final GuysList newList) {
        // the result is a list of guys: wrap it in a ImmutableList to return
        // it to the Fragment
        ImmutableList<GuyProfile> guys = null;

        if (newList != null) {
            final String newPage = newList.getPage();
            // The page must be stored before the next field is checked. A null next then
            // overwrites it with NO_MORE_ELEMENTS.
            updateMainListPage(newPage);
            // setup prefetch of the next page if there is another page
            handleMainListNext(newList.getNext());
            // convert the list to an unmodifiable list that returns to
            // Fragment
            guys = getImmutableList(newList.getList());
        }

        return guys;
    }

    private void updateMainListPage(@CheckForNull final String newPage) {
        if (newPage != null) {
            try {
                // If the page cannot be parsed, the counter keeps its previous value, so the same
                // next page is requested again.
                mLastPageMainList = Integer.parseInt(newPage);
            } catch (final NumberFormatException e) {
                LogUtils.logException(TAG,
                        "Exception when trying to parse Main list page field",
                        e);
            }
        }
    }

    /**
     * A null next marks the main list as exhausted. Otherwise the next page is prefetched with the
     * main sorting.
     */
    private void handleMainListNext(@CheckForNull final String next) {
        if (next == null) {
            // there is no next: flag no more elements
            mLastPageMainList = NO_MORE_ELEMENTS;
        } else {
            // try to prefetch the next request
            tryToPrefetchLuluPage(next, mCurrentDashboard.getMainCardSorting());
        }
    }

    /**
     * Returns an immutable list created from the specified mutable list.
     */
    private ImmutableList<GuyProfile> getImmutableList(
            @Nullable final List<GuyProfile> list) {
        ImmutableList<GuyProfile> result = null;
        try {
            // ImmutableList.copyOf throws on a null list or a null element. That is caught, and
            // null is returned to the listener instead.
            result = ImmutableList.copyOf(list);
        } catch (final Exception e) {
            LogUtils.logException(TAG,
                    "Exception when trying to create immutable List", e);
        }
        return result;
    }

    /**
     * This method takes care of doing all the business logic to handle a new
     * Lulu Alternative list.
     * 
     * @param newList the newly loaded alternative GuysList, or null
     * @return The result to pass onto the Activity's listener (ListFragments):
     *         the filled or null Alternative list
     */
    @CheckForNull
    private ImmutableList<GuyProfile> handleNewAltList(
            @CheckForNull final GuysList newList) {
        // the result is a list of guys: wrap it in a ImmutableList to return
        // it to the Fragment
        ImmutableList<GuyProfile> guys = null;

        if (newList != null) {
            final String newPage = newList.getPage();
            updateAltListPage(newPage);
            // setup prefetch of the next page if there is another page
            handleAltListNext(newList.getNext());
            // convert the list to an unmodifiable list that returns to
            // Fragment
            guys = getImmutableList(newList.getList());
        }

        return guys;
    }

    private void updateAltListPage(@CheckForNull final String newPage) {
        if (newPage != null) {
            try {
                mLastPageAltList = Integer.parseInt(newPage);
            } catch (final NumberFormatException e) {
                LogUtils.logException(TAG,
                        "Exception when trying to parse Alt list page field", e);
            }
        }
    }

    /**
     * Handles a null next for the alternative list: college falls back to distance, and distance
     * is marked as exhausted. Otherwise the next page is prefetched.
     */
    private void handleAltListNext(@CheckForNull final String next) {
        if (next == null) {
            // there is no next: if college, set next for distance, else
            // flag no next for next time loadmoreguys
            if (mCurrentDashboard == DashboardType.DASHBOARD1_COLLEGE) {
                // Once the college list is exhausted, the dashboard becomes DISTANCE. The
                // alternative counter goes back to 0, so the next loadMoreGuys asks for distance
                // page 1.
                mCurrentDashboard = DashboardType.DASHBOARD1_DISTANCE;
                // load distance list next time
                mLastPageAltList = 0;
            } else {
                // don't load distance next time
                mLastPageAltList = NO_MORE_ELEMENTS;
            }
        } else {
            // try to prefetch the next request
            tryToPrefetchLuluPage(next,
                    mCurrentDashboard.getAltCardSorting());
        }
    }

    /**
     * Asks the proxy to prefetch the next page of the list with the given
     * card sorting.
     */
    private void tryToPrefetchLuluPage(@Nonnull final String next,
            @Nonnull final CardSorting cardSorting) {

        try {
            // next is read as a page number. If it cannot be parsed, only the prefetch is skipped,
            // and the list is not marked as exhausted.
            final int nextPage = Integer.parseInt(next);

            final GuysListParams guysListParams = new GuysListParams(nextPage,
                    PER_PAGE, cardSorting);

            // Prefetches follow the current action type even for later pages, unlike the loads,
            // which use REFRESH only on page 1.
            final boolean isRefresh = mActionType == ActionType.REFRESH;

            mGuysProxy.prefetchGuysList(guysListParams, isRefresh);

            LogUtils.log(Log.DEBUG, TAG, "Prefetching LULU list CardSorting: "
                    + cardSorting + " page: " + nextPage);
        } catch (final NumberFormatException e) {
            LogUtils.logException(TAG,
                    "Exception when trying to parse nextPage field", e);
        }
    }

    /**
     * Launches a new Loader task for the Dashboard Lulu Guys' Main List.
     */
    private LuluGuysMainListLoaderTask launchLuluMainListTask(
            @Nullable final CardSorting cardSorting,
            final boolean canExecuteOnPost) {
        // 0 means nothing is loaded yet, so the first request is page 1. After page 2 was parsed,
        // page 3 is requested. This is never called while the counter is NO_MORE_ELEMENTS.
        final int nextPage = mLastPageMainList + 1;
        final GuysListParams guysListParams = new GuysListParams(nextPage,
                PER_PAGE, cardSorting);
        final LuluGuysMainListLoaderTask luluMainListLoaderTask = new LuluGuysMainListLoaderTask(
                guysListParams, canExecuteOnPost);
        // Only the first page of a list uses the dashboard action type, which is REFRESH after a
        // refresh. Later pages always load as NORMAL.
        luluMainListLoaderTask.setAction(mLastPageMainList == 0 ? mActionType
                : ActionType.NORMAL);

        mTasksManager.addAndExecute(luluMainListLoaderTask, mActivity);
        LogUtils.log(Log.DEBUG, TAG, "Loading Lulu Main guys list "
                + guysListParams.cardSorting + ": page: "
                + guysListParams.getPage());
        return luluMainListLoaderTask;
    }

    /**
     * Launches a new task which loads the alternative guys list.
     * 
     * @param cardSorting the cardsorting for the new list
     * @param maybeRunningMainListTask the reference of the maybe running main
     *            list task, or null when no main list task is running
     */
    private void launchAltListTask(@Nullable final CardSorting cardSorting,
            @CheckForNull final LuluGuysMainListLoaderTask maybeRunningMainListTask) {
        // The user college is passed for any alternative sorting, and it may be null.
        final GuysListParams guysListParams = new GuysListParams(
                mLastPageAltList + 1, PER_PAGE, cardSorting, mUserCollege);
        // launch the AsyncTask and add it to the list of running tasks
        final LuluAltGuysListLoaderTask luluAltGuysListLoaderTask = new LuluAltGuysListLoaderTask(
                guysListParams, maybeRunningMainListTask);
        // As with the main list, only the first page takes the dashboard action type.
        luluAltGuysListLoaderTask
                .setAction(mLastPageAltList == 0 ? mActionType
                        : ActionType.NORMAL);

        mTasksManager.addAndExecute(luluAltGuysListLoaderTask, mActivity);
        LogUtils.log(Log.DEBUG, TAG, "Loading Lulu Alt guys list "
                + guysListParams.cardSorting + ": page: "
                + guysListParams.getPage());
    }

}
