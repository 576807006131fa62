package com.obreren.android.wikidate;

import android.os.Bundle;

import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Central class that provides the implementation for loading guys to populate
 * the dashboard.<br>
 * Different subclasses of this class can implement different logic for
 * different possibilities of loading guys for the dashboard (e.g based on
 * multiple list requests with different sorting or any other criteria...).
 * 
 */
@NotThreadSafe
public abstract class DashboardAbstractGuysLoader {

    /**
     * Provides access to setup and action of dashboard guys loading.
     * 
     */
    public abstract void onCreate();

    /**
     * Called when the dashboard must be populated with a refresh from the
     * server.
     */
    public abstract void refreshDashboard();

    /**
     * Call this to try to load some more guys to populate the dashboard.<br>
     * Depending on the implementation of the class, more than one page or
     * request could be started at once.
     */
    public abstract void loadMoreGuys();

    /**
     * Start and populate a new dashboard and its respective data.
     * 
     * @param firstTimeOfDashboard whether this is the first time the dashboard
     *        is shown
     */
    public abstract void startNewDashboard(boolean firstTimeOfDashboard);

    /**
     * Call this to destroy the loader, releasing any acquired resources.
     */
    public abstract void onDestroy();

    /**
     * Allows the dashboard loader to save its instance state before the activity
     * is destroyed
     * 
     * @param outState will be sent to
     *        {@link #onRestoreInstanceState(Bundle)} as savedInstanceState when
     *        the activity is recreated
     */
    public abstract void onSaveInstanceState(@Nonnull Bundle outState);

    /**
     * When recreating the activity, it allows the dashboard loader to resume its
     * instance state
     * 
     * @param savedInstanceState the bundle filled by
     *        {@link #onSaveInstanceState(Bundle)}, may be null
     */
    public abstract void onRestoreInstanceState(@CheckForNull Bundle savedInstanceState);

    /**
     * Activity that uses this loader
     */
    protected final LuluActivity mActivity;
    /**
     * Whether this is the first time the dashboard is shown
     */
    protected final boolean mIsFirstTimeDashboard;
    /**
     * The task manager that contains all the async tasks for loading guys
     * data...
     */
    protected final LuluAsyncTasksManager mTasksManager = new LuluAsyncTasksManager();
    /**
     * Notified when a new list of guys is ready, this may be called more than
     * once!
     */
    @Nonnull
    protected final OnGuysLoadedSimpleListener mListener;

    /**
     * @param activity the activity that uses this loader
     * @param isFirstTimeDashboard whether this is the first time the dashboard
     *        is shown
     * @param onGuysLoadedSimpleListener notified when a new list of guys is
     *        ready, this may be called more than once!
     */
    public DashboardAbstractGuysLoader(@Nonnull LuluActivity activity, boolean isFirstTimeDashboard,
            @Nonnull OnGuysLoadedSimpleListener onGuysLoadedSimpleListener) {
        // The constructor only stores its arguments and starts no loading. Any loading is started
        // by the subclass implementations of the abstract methods.
        mActivity = activity;
        // Fixed for the lifetime of the loader. startNewDashboard receives its own flag
        // separately, and the two are not reconciled here.
        mIsFirstTimeDashboard = isFirstTimeDashboard;
        // The listener may receive onGuysLoaded several times, and either argument may be null.
        // Implementations must accept a single page, a full aggregated list, or both.
        mListener = onGuysLoadedSimpleListener;
    }

    /**
     * Used to notify when a list of {@link GuyProfile} is ready
     * 
     */
    public interface OnGuysLoadedSimpleListener {

        /**
         * Called when some guys are loaded.
         * 
         * @param pageToAdd the new page loaded, may be null
         * @param fullAggregatedList the aggregated list, may be null
         */
        void onGuysLoaded(
                @CheckForNull ImmutableList<GuyProfile> pageToAdd,
                @CheckForNull ImmutableList<GuyProfile> fullAggregatedList);

    }
}
