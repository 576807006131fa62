package com.obreren.android.ui.fragments.share;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.collect.ImmutableList;
import com.obreren.android.R;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.LuluListFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.users.UserListsLoader;
import com.obreren.android.client.users.UserListsLoaderInterface;
import com.obreren.android.client.users.UserListsLoaderInterface.OnUserListsLoaderListener;
import com.obreren.android.ui.adapters.friends.UserModelBaseAdapter;
import com.obreren.android.ui.adapters.friends.UserModelSelectableAdapter;
import com.obreren.android.ui.fragments.friends.UsersPickerListFragment.PickerDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A List of any implementation of {@link UserModel} that can be used in a
 * {@link ListView}. It handles single click item and returns the clicked
 * {@link UserModel} back to the caller activity in case it implements
 * {@link UserSelectionActionsListener} listener.
 */
public class UserModelSelectionListFragment extends LuluListFragment implements
        OnUserListsLoaderListener, OnItemClickListener {

    private static final String TAG = UserModelSelectionListFragment.class
            .getSimpleName();

    /**
     * Interface to be implemented by Activities to handle clicks on a single
     * user item by returning the {@link UserModel} back to the listener.
     */
    public interface UserSelectionActionsListener {

        /**
         * Implement this listener method to react to a click on a user.
         * 
         * @param userModel selected
         */
        void onUserSelected(@Nonnull UserModel userModel);
    }

    /** Provide which data set to use with this list */
    public static final String PICKER_DATASET = "picker_dataset";

    /** The adapter that handles the received data */
    private UserModelBaseAdapter<UserModel> mAdapter;

    /** Callback that handles a click on a user item */
    private UserSelectionActionsListener mUserSelectionActionsListener;

    /**
     * Set to true when the loading of the whole list has completed
     */
    private boolean mLoadingCompleted;

    private View mEmptyView;

    private UserListsLoaderInterface mUsersLoader;

    private PickerDataSet mDataSet;

    @Nonnull
    public static UserModelSelectionListFragment
            newInstance(@Nonnull PickerDataSet pickerDataSet) {

        UserModelSelectionListFragment fragment =
                new UserModelSelectionListFragment();

        fragment.setArguments(createBundle(pickerDataSet));
        return fragment;
    }

    protected static Bundle createBundle(PickerDataSet pickerDataSet) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(PICKER_DATASET, pickerDataSet);

        return bundle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof UserSelectionActionsListener) {
            mUserSelectionActionsListener =
                    (UserSelectionActionsListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LuluActivity luluActivity = getLuluActivity();
        mDataSet = (PickerDataSet) getArguments().getSerializable(PICKER_DATASET);

        // Creates a list for the adapter to start
        List<UserModel> userModels = new ArrayList<>();
        mAdapter = new UserModelSelectableAdapter<UserModel>(luluActivity,
                userModels, mDataSet.mDrawableId,
                getAdapterItemLayoutResource());

        // Loading starts here, before any view exists. Pages can therefore arrive while there is
        // no list, and completion may come before onActivityCreated or onResume.
        mLoadingCompleted = false;

        // Request to fetch the the whole list
        mUsersLoader = new UserListsLoader(mDataSet.mPickerData, this);
        Set<LuluAsyncTask<?, ?>> tasksSet = mUsersLoader.startLoading();
        // The loader's tasks go to the activity's tasks manager rather than being kept by this
        // fragment.
        luluActivity.getTasksManager().addAllTasks(tasksSet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtils.log(Log.VERBOSE, TAG, "onCreateView()");

        View layout = inflater.inflate(
                R.layout.list_user_selection_fragment, null);

        mEmptyView = layout.findViewById(R.id.emptyView);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListViewProperties();

        // The adapter is attached only once per view. onDestroyView clears it so a recreated view
        // attaches mAdapter again, and gets the progress footer again only if loading has not
        // completed.
        if (getListAdapter() == null) {

            if (!mLoadingCompleted) {
                // Show a progress bar for the data download
                setFooterProgress(R.layout.progress_indicator_transparent);
                addFooterProgress();
            }

            setListAdapter(mAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This catches up on a completion that arrived while views could not be touched, since
        // onLoadingFinished skips the view work in that case.
        if (mLoadingCompleted) {
            removeFooterProgress();
            checkEmptyView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this reset, the null check in onActivityCreated would skip setup for a recreated
        // view.
        setListAdapter(null);
    }

    /**
     * Sets the view properties of the list, such as the type of scroll bar
     * and the item click listener.
     */
    protected void setListViewProperties() {
        ListView listView = getListView();
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setOnItemClickListener(this);
    }

    /**
     * @return The resource ID of the adapter item layout or -1 to use default
     *         one
     */
    protected int getAdapterItemLayoutResource() {
        return -1;
    }

    /**
     * A prototype method to check if there are items to show or not and
     * otherwise show an empty view.
     */
    protected void checkEmptyView() {
        // This only ever shows the empty view and never hides it again. Call it only once no more
        // pages will be added.
        if (mAdapter.getCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This runs on both success and failure. When views are not accessible, the footer and
     * empty-view update is deferred to onResume.
     */
    private void onLoadingFinished() {
        // Remove the loading progress bar
        if (canAccessViews()) {
            removeFooterProgress();
            checkEmptyView();
        }
    }

    @Override
    public void onUsersPageLoaded(ImmutableList<? extends UserModel> page) {
        // Pages are appended as they arrive, and the adapter exists from onCreate, so this works
        // even before the list is shown.
        mAdapter.addAllElements(page);
    }

    @Override
    public void onUsersLoadingCompleted(ImmutableList<? extends UserModel> users) {
        // The full list is not added here because every element was already delivered through
        // onUsersPageLoaded.
        mLoadingCompleted = true;
        onLoadingFinished();
    }

    @Override
    public void onUsersLoadingFailed(Exception e) {
        LogUtils.logException(TAG, "Error Loading FB friends", e);
        showToast(R.string.connection_error_dialog_subtitle);
        mLoadingCompleted = true;
        onLoadingFinished();
    }

    /**
     * <b>Note:</b> Do not make long-running operations in this method.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (mUserSelectionActionsListener != null) {

            // The item is read through the parent, so header and footer offsets are applied. A
            // null item, such as a non-user row, is ignored.
            UserModel userModel = (UserModel) parent.getItemAtPosition(
                    position);

            if (userModel != null) {
                mUserSelectionActionsListener.onUserSelected(userModel);
            }
        }
    }
}
