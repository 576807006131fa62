/*
 * Fetches the user's stats from the server and uses them to start analytics tracking. On success
 * the stats and locality are stored in MyProfileProxy. On failure the cached stats are read from
 * the proxy instead. The result is always published, so tracking starts from onProgressUpdate.
 * onPostExecute starts tracking again only if the super properties were not set by then.
 */
package com.obreren.android.dudes.ui.tasks;

import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.dudes.DudeUserStats;
import com.obreren.android.api.rest.dudes.DudeStatsGetRequest;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.GeocoderProxy;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

/**
 * Async task to load the dude's stats and start tracking with them
 */
public class DudeStatsLoaderTask extends LuluAsyncTask<DudeUserStats, DudeUserStats> {

    private static final String TAG = DudeStatsLoaderTask.class.getSimpleName();

    /**
     * Passed on to the tracking tool and read by subclasses.
     */
    protected final boolean mIsFreshUser;
    private final MyProfileProxy mProfileProxy;
    private final LuluTrackingTool mTrackingTool;
    private final ContentManagerInterface<ContentManager.Content> mContentManager;

    /**
     * Written on the background thread and read in the UI-thread callbacks, hence volatile.
     */
    private volatile String mLocationName;

    public DudeStatsLoaderTask(boolean isFreshUser) {
        mContentManager = LuluApplication.get().getContentManager();
        mProfileProxy = (MyProfileProxy) LuluApplication.get().getContent(ContentManager.Content.MY_PROFILE);
        mTrackingTool = LuluApplication.get().getLuluTrackingTool();
        mIsFreshUser = isFreshUser;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Marks tracking as started on the UI thread before any network work.
        mTrackingTool.setHasStarted(true);
    }

    @Override
    protected DudeUserStats doInBackground(LuluActivity... params) {
        DudeUserStats userStats = null;
        try {
            DudeStatsGetRequest request = new DudeStatsGetRequest();
            userStats = LuluApplication.get().getRequestHandler()
                    .execRequest(request);
            // On success the proxy locality is the default, and a non-null geocoder name replaces
            // it and is saved back.
            if (userStats != null) {
                mProfileProxy.setUserStats(userStats);
                mLocationName = mProfileProxy.getUserLocality();
                GeocoderProxy geocoder = (GeocoderProxy) mContentManager
                        .getContent(ContentManager.Content.GEOCODER);
                String locationName = geocoder.getCurrentLocationName();
                if (locationName != null) {
                    mLocationName = locationName;
                    // update the proxy value
                    mProfileProxy.setUserLocality(locationName);
                }
            } else {
                // read cached
                userStats = mProfileProxy.getUserStats(DudeUserStats.class);
            }
        } catch (Exception e) {
            handleExceptions(e, params[0]);
        }
        // Published even when userStats is null after an exception, so startTracking can receive
        // null stats and a null location.
        publishProgress(userStats);
        return userStats;
    }

    @Override
    protected void onProgressUpdate(DudeUserStats... values) {
        super.onProgressUpdate(values);
        DudeUserStats userStats = values[0];
        CurrentDudeUser myProfile = (CurrentDudeUser) mProfileProxy.getMyProfile();
        mTrackingTool.startTracking(userStats, mLocationName, myProfile, mIsFreshUser);
    }

    @Override
    protected void onPostExecute(DudeUserStats result) {
        // Fallback in case the call from onProgressUpdate did not set the super properties.
        if (!mTrackingTool.hasSuperPropsBeenSet()) {
            mTrackingTool.startTracking(result, mLocationName, mProfileProxy.getMyProfile(),
                    mIsFreshUser);
        }
    }

}
