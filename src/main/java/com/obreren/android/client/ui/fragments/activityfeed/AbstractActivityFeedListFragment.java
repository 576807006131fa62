/*
 * Shows the user's activity feed as a list loaded in the background, lets a tap open an item and a
 * long press select items for deletion through a contextual action bar, and reports page-view
 * counts for tracking. onAttach takes the tasks manager and any optional listeners from the host
 * activity. onCreateView finds the views and wires the settings button, and onActivityCreated
 * builds an empty adapter, sets up swipe-to-refresh and starts loading the first page.
 * ActivityFeedLoaderTask then either fills the adapter or shows an empty-state child fragment,
 * stores the list in mItems and notifies the load listener. Tapping an item that is not yet
 * actioned runs ItemActionedTask, which marks the item and refreshes the title right away, or sets
 * mRefreshAdapterUI so onResume does it later.
 */
package com.obreren.android.client.ui.fragments.activityfeed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.google.common.collect.ImmutableSet;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.activityfeed.ActivityFeedItem;
import com.obreren.android.api.model.activityfeed.ActivityFeedListPage;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.girls.ActivityFeedItemDeleteRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.notifications.badges.ActivityFeedBadgesManager;
import com.obreren.android.client.routing.AbstractTaskStackBuilderManager;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.adapters.activityfeed.ActivityFeedListAdapter;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.client.ui.tasks.common.ActivityFeedItemActionedTask;
import com.obreren.android.client.ui.tasks.common.ActivityFeedListLoaderTask;
import com.obreren.android.client.ui.widgets.SwipeRefreshLayoutWithList;
import com.obreren.android.dudes.ui.activities.settings.DudesSettingsActivity;
import com.obreren.android.ui.activities.settings.GirlsSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The screen containing the activity feed items.</br>
 * The items are loaded in the background with an async task.
 *
 * This is abstract because some stuff is gender specific.
 *
 */
public abstract class AbstractActivityFeedListFragment extends LuluFragment
                                                       implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String TAG = AbstractActivityFeedListFragment.class.getSimpleName();

    private static final String ONLULU_SCHEME = "onlulu";

    /**
     * Page size passed as the first argument to PaginatedGetParameters for both the initial load
     * and every swipe refresh; only page 1 is ever requested here.
     */
    private static final int ACTIVITY_ITEMS_LIMIT = 20;

    /**
     * The contextual action bar opened by updateActionMode; onDestroyActionMode nulls it when this
     * same mode ends, so cancelSelection can skip the call when no bar is open.
     */
    private ActionMode mMode;
    /**
     * The last list delivered by a successful load, null until then;
     * sendTrackingEventForPageViewed treats null as "not loaded yet".
     */
    private List<ActivityFeedItem> mItems;
    /**
     * Holds the displayed items, the selection set and the unread count used for the title.
     */
    private ActivityFeedListAdapter mAdapter;
    /**
     * Resolves an item's URI into the screen to open; obtained in onCreate.
     */
    private AbstractTaskStackBuilderManager mStackManager;
    private ListView mListView;
    /**
     * True while the contextual action bar is open; it switches a tap from opening the item to
     * toggling its selection.
     */
    private boolean mIsActionModeEnabled;
    /**
     * Comes from the host activity in onAttach, whose cast means the host must be a
     * LuluBaseActivity or attaching throws ClassCastException.
     */
    private LuluAsyncTasksManager mTasksManager;

    private TextView mNotificationsTitle;

    private ImageButton mSettingsButton;

    /**
     * If adapter UI was refreshed when the fragment was not visible
     */
    private boolean mRefreshAdapterUI;

    /**
     * Optional callbacks taken from the host activity in onAttach; each stays null when the host
     * does not implement that interface, and every use is null-checked.
     */
    private ActivityFeedDeleteListener mDeleteListener;
    private ActivityFeedLoadListener mListener;

    private SwipeRefreshLayoutWithList mSwipeLayout;

    private ProgressBar mMainProgressBar;

    /**
     * Container that hosts EmptyActivitiesListFragment; shown in place of the list when a load
     * returns no items.
     */
    private FrameLayout mEmptyState;

    /**
     * The tracking event is sent every time the fragment becomes visible, not only the first time.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            sendTrackingEventForPageViewed();
        }
    }

    /**
     * If items are already loaded the event goes out at once; otherwise a single retry runs after
     * 1000 ms, and if mItems is still null then, no event is sent for this view.
     */
    private void sendTrackingEventForPageViewed() {
        getTrackingTool();

        if (mItems != null) {
            sendNotificationsEvent();
        } else {
            // in case items have not been loaded, put in queue on timer - 1 secs should be enough
            Handler handler = new Handler();
            // The Handler is bound to the looper of the calling thread, so the delayed check runs
            // on that same thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mItems != null) {
                        sendNotificationsEvent();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Counts in one pass over mItems; actioned is tallied independently of read, so read plus
     * unread always equals the item count. Example: three items, one read and actioned, two
     * unread, gives Item 3, Badge 2, Read 1, Actioned 1.
     */
    private void sendNotificationsEvent() {
        int numRead = 0;
        int numActioned = 0;
        int numUnread = 0;

        for(ActivityFeedItem item: mItems) {
            if (item.isActioned()) {
                numActioned++;
            }

            if (item.isRead()) {
                numRead++;
            } else {
                numUnread ++;
            }
        }

        LuluTrackingEvent.createEvent("Page Displayed")
        .addProperty("Q: Page Type", "Notification Center")
        .addProperty("Q: Item count", mItems.size())
        .addProperty("Q: Badge count", numUnread)
        .addProperty("Q: Read count", numRead)
        .addProperty("Q: Actioned count", numActioned)
        .prepare();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mTasksManager = ((LuluBaseActivity) activity).getTasksManager();

        // The host may implement neither, one or both listener interfaces.
        if (activity instanceof ActivityFeedLoadListener) {
            mListener = (ActivityFeedLoadListener) activity;
        }

        if (activity instanceof ActivityFeedDeleteListener) {
            mDeleteListener = (ActivityFeedDeleteListener) activity;
        }
    }


    /**
     * Matches the standard {@link Fragment} signature, where the content is
     * inflated, and then its root is returned.
     *
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.activity_feed_list_fragment, null, false);

        mSettingsButton = (ImageButton) view.findViewById(R.id.settings_btn);
        // settings screen depends on the gender of the logged in user
        Class<?> settingsClass = null;

        // Only a FEMALE gender opens the girls' settings; any other value, including null, opens
        // the dudes' settings.
        BaseUserProfile.Gender gender = AuthenticationManager.get().getSavedApiKeyGender();
        if (BaseUserProfile.Gender.FEMALE.equals(gender)) {
            settingsClass = GirlsSettingsActivity.class;
        } else {
            settingsClass = DudesSettingsActivity.class;
        }

        // final copy for use inside the click listener
        final Class<?> finalSettingsClass = settingsClass;

        mSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(getActivity(), finalSettingsClass);
                // With CLEAR_TOP, an instance of the settings activity already in the task is
                // brought forward and the activities above it are closed, rather than stacking
                // another copy.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(settingsIntent);
            }
        });

        mNotificationsTitle = (TextView) view.findViewById(R.id.notifications_title);

        mListView = (ListView) view.findViewById(R.id.list);
        // Only the top padding is replaced; left, right and bottom keep their layout values.
        mListView.setPadding(mListView.getPaddingLeft(),
                getTopMarginInPx(),
                mListView.getPaddingRight(),
                mListView.getPaddingBottom());

        mSwipeLayout = (SwipeRefreshLayoutWithList) view.findViewById(R.id.swipe_container);

        mMainProgressBar = (ProgressBar) view.findViewById(R.id.mainProgressBar);
        mEmptyState = (FrameLayout) view.findViewById(R.id.emptyState);

        return view;
    }

    /**
     * The top margin to be given to the list, for example as
     * a replacement of the first item
     *
     * @return the pixels the list should be moved down,
     *         = 0 by default
     */
    protected int getTopMarginInPx() {
        // Even the default of 0 overrides any top padding given in the layout XML.
        return 0;
    }

    /**
     * If the list should support pull to refresh.
     *
     * @return false by default
     */
    protected boolean isSwipeToRefreshEnabled() {
        // When false, the swipe layout is disabled and setRefreshing(false) is never called after
        // a load.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStackManager = LuluApplication.get().getTaskStackManager();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LuluActivity activity = getLuluActivity();

        // The adapter starts empty; items arrive only through onDataLoaded once the loader task
        // finishes.
        mAdapter = new ActivityFeedListAdapter(activity, new ArrayList<ActivityFeedItem>());
        mAdapter.setActionedTextColor(getActionedTextColor());
        mAdapter.setNotActionedTextColor(getNotActionedTextColor());

        // Fading edge length is read from resources in pixels.
        Resources resources = getResources();
        mListView.setFadingEdgeLength(resources.getDimensionPixelSize(R.dimen.fading_edge_length_med));
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // Load data for this fragment in the background on creation
        PaginatedGetParameters params = new PaginatedGetParameters(ACTIVITY_ITEMS_LIMIT, 1); // start from first
                                                                                             // page

        mMainProgressBar.setVisibility(View.VISIBLE);

        // setup swipe to refresh
        mSwipeLayout.setListView(mListView);
        // Colours for the refresh spinner, cycled while a refresh runs.
        mSwipeLayout.setColorScheme(R.color.pink,
                                    R.color.blue,
                                    R.color.pink_notification,
                                    R.color.light_blue);

        // A pull reloads page 1 with the REFRESH action and, through onDataLoaded, replaces the
        // whole list.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PaginatedGetParameters params = new PaginatedGetParameters(ACTIVITY_ITEMS_LIMIT, 1); // start
                                                                                                     // from
                                                                                                     // first
                                                                                                     // page
                loadData(params, getLuluActivity(), true);
            }
        });

        // The refresh listener is registered either way; disabling the layout just stops the pull
        // gesture from triggering it.
        mSwipeLayout.setEnabled(isSwipeToRefreshEnabled());

        // The initial load uses the task's default action; the progress bar shown above is hidden
        // in the task's onPostExecute.
        loadData(params, getLuluActivity(), false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies updates that ItemActionedTask deferred while the fragment was not visible, then
        // clears the flag so they run once.
        if (mRefreshAdapterUI) {
            mAdapter.notifyDataSetChanged();
            String title = getString(R.string.no_unread_notifications);

            int unreadCount = mAdapter.getUnreadCount();

            // Example: 3 unread items formats unread_notifications with 3; with 0 the
            // no_unread_notifications text stays.
            if (unreadCount > 0) {
                title = getString(R.string.unread_notifications, unreadCount);
            }

            updateTitle(title);

            mRefreshAdapterUI = false;
        }
    }

    /**
     * Get the element list adapter
     *
     * @return {@link AbstractActivityFeedListFragment#mAdapter}
     */
    public ActivityFeedListAdapter getListAdapter() {
        return mAdapter;
    }


    /**
     * Triggers an Intent to handle the action associated to an
     * {@link ActivityFeedItem}
     *
     * @param activityFeedItem
     * @param actioned
     */
    private void redirectToActionActivity(@Nonnull ActivityFeedItem activityFeedItem, boolean actioned) {

        // An item with a null URI is ignored, so the tap does nothing visible.
        String itemUri = activityFeedItem.getUri();

        if (itemUri != null) {
            // build the Uri and Intent to handle actions on click
            itemUri = "onlulu:/" + itemUri;

            // The item URI is prefixed before validation, e.g. "a/b" becomes "onlulu:/a/b".
            mStackManager.validateAndOpenActivityFeed(itemUri, null, true, actioned);
        }
    }

    /**
     * By default, this opens the activityFeedItem.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // If selection mode is active by a long press
        if (mIsActionModeEnabled) {
            // A tap in selection mode toggles the row; if that leaves nothing selected,
            // updateActionMode closes the bar.
            mAdapter.toggleSelection(position);
            updateActionMode();
        } else {
            // Items come from the adapter at the tapped position; a null item is ignored.
            ActivityFeedItem activityFeedItem = (ActivityFeedItem) parent.getItemAtPosition(position);

            if (activityFeedItem != null) {

                // Opens the item with actioned passed as true whatever the item's current state.
                redirectToActionActivity(activityFeedItem, true);

                //Track
                ActivityFeedBadgesManager.trackActivityFeedAction("Notification Item Actioned", activityFeedItem, position);

                // Only items not yet actioned trigger the background task; already actioned items
                // just open.
                if (!activityFeedItem.isActioned()) {
                    ItemActionedTask task = new ItemActionedTask(activityFeedItem.getId());
                    mTasksManager.addAndExecute(task, getLuluActivity());
                }
            }
        }
    }


    /**
     * Returning true consumes the long press, so onItemClick is not also called for it; the toggle
     * runs even when selection mode is already active.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View row, int position, long id) {
        mAdapter.toggleSelection(position);
        updateActionMode();

        return true;
    }


    /**
     * After an item was selected and/or the selection mode started, update the actionMode
     * status.
     */
    private void updateActionMode() {
        // Finishing the mode runs onDestroyActionMode, which resets mIsActionModeEnabled and
        // clears the adapter selection.
        if (mAdapter.getSelectedCount() == 0) {
            mMode.finish();
        } else {

            // The first selection opens the bar; later selections only update its title.
            if (!mIsActionModeEnabled) {
                // Set the contextual action bar mode for managing the selected items
                mMode = getLuluActivity().startActionMode(new ActionModeCallback());
                mIsActionModeEnabled = true;
            }

            int numberOfItemsSelected = mAdapter.getSelectedCount();

            // Plural title with the count as argument, e.g. 2 selected picks the plural form and
            // formats 2.
            mMode.setTitle(getResources().getQuantityString(
                    R.plurals.selected_plural,
                    numberOfItemsSelected,
                    numberOfItemsSelected));
        }
    }

    /**
     * Does nothing when no action bar is open.
     */
    public void cancelSelection() {
        if (mMode != null) {
            mMode.finish();
        }
    }

    /**
     * Initiate a background request that gets the data for this fragment.
     *
     * @param getParameters
     * @param activity
     * @param refresh
     */
    public void loadData(@Nonnull PaginatedGetParameters getParameters, @Nonnull LuluActivity activity, boolean refresh) {
        // Each call creates a new task; it runs through the tasks manager of the given activity
        // rather than mTasksManager.
        ActivityFeedLoaderTask activityFeedListLoaderTask = new ActivityFeedLoaderTask(getParameters);

        // REFRESH is the only action set here; a non-refresh load keeps the task's default action.
        if (refresh) {
            activityFeedListLoaderTask.setAction(ContentProxy.ActionType.REFRESH);
        }

        LuluAsyncTasksManager tasksManager = activity.getTasksManager();
        tasksManager.addAndExecute(activityFeedListLoaderTask, activity);
    }

    /**
     * Sets the list of items to show and updates the title
     *
     * @param items
     */
    private void onDataLoaded(@Nonnull List<ActivityFeedItem> items) {
        // Replaces the adapter content instead of appending, so each load shows only the returned
        // page.
        mAdapter.clear();
        mAdapter.addAllElements(items);

        String title = getString(R.string.no_unread_notifications);

        int unreadCount = mAdapter.getUnreadCount();

        if (unreadCount > 0) {
            title = getString(R.string.unread_notifications, unreadCount);
        }

        updateTitle(title);
    }

    private void showEmptyActivitiesUI() {
        // The title colour from the subclass is passed to the empty-state fragment.
        EmptyActivitiesListFragment fragment = EmptyActivitiesListFragment.newInstance(getTitleColor());
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.emptyState, fragment);
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state,
        // and executePendingTransactions applies it right away so it happens together with the
        // visibility change below.
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        mEmptyState.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    private void removeEmptyStateFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.emptyState);

        // When no empty-state fragment is present, view visibility is left as it is.
        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            mEmptyState.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    public void moveToTop() {
        // Guarded so calls before the view exists or after it is destroyed do nothing.
        if (getView() != null && mListView != null) {
            mListView.setSelection(0);
        }
    }

    public void updateTitle(String title) {
        // Null before onCreateView, so earlier calls are dropped.
        if (mNotificationsTitle != null) {
            mNotificationsTitle.setText(title);
        }
    }

    /**
     * Text colours handed to the adapter in onActivityCreated for actioned and not actioned rows.
     */
    protected abstract ColorStateList getActionedTextColor();

    protected abstract ColorStateList getNotActionedTextColor();

    protected abstract int getTitleColor();

    /**
     * A new callback is created each time a mode starts, so isActionExecuting starts false for
     * every mode.
     */
    private final class ActionModeCallback implements ActionMode.Callback {

        private boolean isActionExecuting = false;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Use the menu resource file for contextual actions
            getLuluActivity().getMenuInflater().inflate(R.menu.activity_feed_selection, menu);
            // Also set here so the flag is true as soon as the mode is created.
            mIsActionModeEnabled = true;

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // copy the selected IDs before finishing the action mode
            Set<String> selectedIds = ImmutableSet.copyOf(mAdapter.getSelectedItems());
            // Set before finish, because finishing runs onDestroyActionMode, which would otherwise
            // clear the selection this action still relies on.
            isActionExecuting = true;
            mode.finish();

            // Respond to clicks on the actions in the CAB
            switch (item.getItemId()) {
            // Deletes using the copied IDs and clears the selection by hand, since
            // onDestroyActionMode skipped it; every other menu item just closes the bar.
            case R.id.menu_discard:

                LuluAsyncTasksManager tasksManager = getLuluActivity().getTasksManager();
                DeleteFeedItemsTask deleteTask = new DeleteFeedItemsTask(selectedIds);
                tasksManager.addAndExecute(deleteTask, getLuluActivity());

                // clear the selection in the Adapter
                mAdapter.clearSelection();

                return true;

            default:
                return true;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // mMode is nulled only if it is the mode now ending, so an older mode ending cannot
            // drop the reference to a newer one.
            mIsActionModeEnabled = false;
            if (mode == mMode) {
                mMode = null;
            }

            if (!isActionExecuting) {
                //remove the selection only if it was not triggered from an action
                mAdapter.clearSelection();
            }
        }

    };

    /**
     * Used as callback in {@link AbstractActivityFeedListFragment#mListener}
     */
    public interface ActivityFeedLoadListener {
        /**
         * Called when the data has been loaded asynchronously.<br/>
         * For example, this is used to push the fragment on top when it is fetched
         */
        public void onDataLoaded(boolean success);
    }

    /**
     * Used as callback in {@link AbstractActivityFeedListFragment#mDeleteListener}
     */
    public interface ActivityFeedDeleteListener {
        /**
         * Called when the deletion of the selected items starts
         */
        public void onDeleteStarted();

        /**
         * Called when the deletion of the selected items has completed
         */
        public void onDeleteCompleted(boolean success);
    }

    /**
     * Sends one delete request per selected ID in turn; the first exception stops the remaining
     * requests and yields false. The list is not changed here; the outcome goes only to
     * mDeleteListener.
     */
    private class DeleteFeedItemsTask extends LuluAsyncTask<Void, Boolean> {
        private final Set<String> mItemIds;

        public DeleteFeedItemsTask(Set<String> selectedIds) {
            this.mItemIds = selectedIds;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mDeleteListener != null) {
                mDeleteListener.onDeleteStarted();
            }
        }

        @Override
        protected Boolean doInBackground(LuluActivity... params) {
            try {
                for (String itemId : mItemIds) {
                    ActivityFeedItemDeleteRequest request = new ActivityFeedItemDeleteRequest(itemId);
                    AbstractActivityFeedListFragment.this.getRequestHandler().execRequest(request);
                }

            } catch (Exception e) {
                handleExceptions(e, params[0]);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mDeleteListener != null) {
                mDeleteListener.onDeleteCompleted(result);
            }
        }

    }

    /**
     * On success, marks every local item whose ID matches the returned item as actioned; a null
     * result leaves the list untouched. The title and rows refresh at once when the fragment is
     * visible, otherwise onResume does it.
     */
    private class ItemActionedTask extends ActivityFeedItemActionedTask {

        public ItemActionedTask(String activityItemId) {
            super(activityItemId);
        }

        @Override
        protected void onPostExecute(ActivityFeedItem activityFeedItem) {
            if (activityFeedItem != null) {
                List<ActivityFeedItem> items = mAdapter.getItems();

                for (ActivityFeedItem item : items) {
                    if (item.getId().equals(activityFeedItem.getId())) {
                        item.setActioned(true);

                        if (AbstractActivityFeedListFragment.this.isVisible()) {
                            mAdapter.notifyDataSetChanged();
                            String title = getString(R.string.no_unread_notifications);

                            int unreadCount = mAdapter.getUnreadCount();

                            if (unreadCount > 0) {
                                title = getString(R.string.unread_notifications, unreadCount);
                            }

                            updateTitle(title);
                        } else {
                            mRefreshAdapterUI = true;
                        }
                    }
                }
            }
        }

    }

    /**
     * Results are dropped when the fragment is detached or its views cannot be accessed; in that
     * case the progress bar and refresh spinner are left as they are.
     */
    private class ActivityFeedLoaderTask extends ActivityFeedListLoaderTask {

        /**
         * @param listParams
         */
        public ActivityFeedLoaderTask(@Nonnull PaginatedGetParameters listParams) {
            super(listParams);
        }

        @Override
        protected void onPostExecute(@CheckForNull final ActivityFeedListPage activityFeedListPage) {
            if (AbstractActivityFeedListFragment.this.getActivity() == null) {
                return;
            }

            if (!canAccessViews()) {
                return;
            }

            mMainProgressBar.setVisibility(View.GONE);

            // A null page means the request failed: a toast is shown and the listener gets false.
            if (activityFeedListPage != null) {

                List<ActivityFeedItem> items = activityFeedListPage.getList();
                if (items != null) {
                    // An empty list shows the empty-state fragment, while a non-empty one removes
                    // it first and then fills the adapter.
                    if (items.isEmpty()) {
                        showEmptyActivitiesUI();
                    } else {
                        removeEmptyStateFragment();
                        // Show the items
                        onDataLoaded(items);
                    }

                    // Stored even when empty, so a later tracking event reports zero counts
                    // instead of waiting.
                    mItems = items;

                } else {
                    // A page without a list is shown as empty, but mItems keeps its previous value
                    // and the listener still reports success.
                    showEmptyActivitiesUI();
                }

                if (mListener != null) {
                    mListener.onDataLoaded(true);
                }

            } else {
                showToast(getString(R.string.connection_error_dialog_subtitle));
                if (mListener != null) {
                    mListener.onDataLoaded(false);
                }
            }

            // The refresh spinner is stopped for both success and failure.
            if (isSwipeToRefreshEnabled()) {
                mSwipeLayout.setRefreshing(false);
            }

        }
    }
}
