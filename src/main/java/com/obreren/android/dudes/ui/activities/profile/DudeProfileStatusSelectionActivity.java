package com.obreren.android.dudes.ui.activities.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.obreren.android.R;
import com.obreren.android.dudes.ui.activities.LuluDudeActivity;
import com.obreren.android.dudes.ui.fragments.profile.StatusListFragment;

/**
 * Activity used to select a status from a list of possible status. The current
 * status is shown as selected if the person is already a obreren user
 * 
 */
public class DudeProfileStatusSelectionActivity extends LuluDudeActivity {

    /**
     * Intent extra with the status to preselect. When it is absent, null is passed to the
     * fragment.
     */
    public static final String DEFAULT_STATUS =
            "com.obreren.android.dudes.ui.activities.profile.default_status";

    /**
     * the request result to send to the parent Activity, in order to identify
     * the status update operation
     */
    public static final int REQUEST_STATUS_UPDATE = 271;

    private String mDefaultStatus;

    private StatusListFragment mStatusListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setProgressBarIndeterminateVisibility(false);
        setContentView(R.layout.dude_profile_status_selection_activity);

        // Extras must be read before loadStatusListFragment, because a new fragment is built from
        // mDefaultStatus.
        loadIntentExtras();
        setTitle(R.string.status);

        loadStatusListFragment();
    }

    /**
     * After login every pending task is cancelled and nothing is reloaded here.
     */
    @Override
    public void onSuccessfulLogin() {
        // Cancelling all pending tasks
        mTasksManager.cancelAllTasks(true);
    }

    @Override
    protected void onDestroy() {
        // Cancelling all tasks
        mTasksManager.cancelAllTasks(true);
        super.onDestroy();
    }

    private void loadIntentExtras() {
        // Read the extras
        mDefaultStatus =
                getIntent().getStringExtra(
                        DudeProfileStatusSelectionActivity.DEFAULT_STATUS);
    }

    /**
     * The same id serves as both the lookup id and the container for the added fragment.
     */
    private void loadStatusListFragment() {
        // Substitute StatusListFragment placeholder
        mStatusListFragment =
                (StatusListFragment) mFragmentManager
                        .findFragmentById(R.id.status_selection_fragment);
        // On recreation the restored fragment is reused and keeps the default status it was
        // created with.
        if (mStatusListFragment == null) {
            final FragmentTransaction fragmentTransaction =
                    mFragmentManager.beginTransaction();
            mStatusListFragment = StatusListFragment.newInstance(mDefaultStatus);
            fragmentTransaction.add(R.id.status_selection_fragment,
                    mStatusListFragment);
            fragmentTransaction.commit();
            // Runs the add immediately, so the fragment is attached when onCreate returns.
            mFragmentManager.executePendingTransactions();
        }
    }

}
