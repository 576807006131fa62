package com.obreren.android.ui.tasks;

import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.user.CurrentGirlUser;
import com.obreren.android.api.model.user.GirlUserStats;
import com.obreren.android.api.rest.girls.GirlsUserStatsRequest;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.GeocoderProxy;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

/**
 * Task for loading the initial stats for the girl.
 * 
 */
public class GirlsStatsLoaderTask extends
		LuluAsyncTask<GirlUserStats, GirlUserStats> {

	private static final String TAG = GirlsStatsLoaderTask.class
			.getSimpleName();

	/*
	 * Accessed from background thread
	 */
	private final ContentManagerInterface<ContentManager.Content> mContentManager;
	private final LuluTrackingTool mTrackingTool;
	private final MyProfileProxy mProfileProxy;
	/**
	 * This is protected so subclasses can branch on it, as StartupStatsLoaderTask does.
	 */
	protected final boolean mIsFreshUser;
	
	/*
	 * Used to transfer location name from background thread
	 * to main thread
	 */
	private volatile String mLocationName;

	public GirlsStatsLoaderTask(boolean isFreshUser) {
		super();
		final LuluApplication luluApp = LuluApplication.get();
		this.mContentManager = luluApp.getContentManager();
		this.mProfileProxy = (MyProfileProxy) luluApp.getContent(ContentManager.Content.MY_PROFILE);
		this.mTrackingTool = luluApp.getLuluTrackingTool();
		this.mIsFreshUser = isFreshUser;
    }

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    // This is marked on the UI thread before any background work starts.
	    mTrackingTool.setHasStarted(true);
	}
	    
	@Override
	protected GirlUserStats doInBackground(LuluActivity... params) {
		GirlUserStats userStats = null;
		try {
			final GirlsUserStatsRequest request = new GirlsUserStatsRequest();
			userStats = LuluApplication.get().getRequestHandler()
					.execRequest(request);

			// Fresh server stats are written into the profile cache before the locality is read.
			if (userStats != null) {
				//we have loaded the stats on the server side 
				//we have to forcefully update the profile cache with the
				//updated user stats											
				mProfileProxy.setUserStats(userStats);
				// This starts from the cached locality. The geocoder name replaces it, and is
				// saved back to the profile, only when it is non-null.
				mLocationName = mProfileProxy.getUserLocality();
				//try to get the location name from the geocoder
				GeocoderProxy geoProxy = (GeocoderProxy) mContentManager.getContent(ContentManager.Content.GEOCODER);
				final String loc = geoProxy.getCurrentLocationName();
				if(loc != null){
					mLocationName = loc;
					mProfileProxy.setUserLocality(mLocationName);
				}
				
			} else {
				//this can happen if i can't connect to the server the first time
				//and i load up the stats from the local cache
				userStats = mProfileProxy.getUserStats(GirlUserStats.class);
			}
		} catch (Exception e) {
			// An exception after the request keeps the server stats. An exception thrown by the
			// request itself leaves null and skips the cache fallback.
			handleExceptions(e, params[0]);
		}
		
		// Progress is published even when null, so tracking can start from onProgressUpdate before
		// onPostExecute runs.
		publishProgress(userStats);	
		return userStats;
	}
	
	@Override
	protected void onProgressUpdate(GirlUserStats... values) {
	    super.onProgressUpdate(values);
	    // This may be null when neither the server nor the cache gave stats.
	    final GirlUserStats userStats = values[0];
	    final CurrentGirlUser myProfile =
	    		(CurrentGirlUser) mProfileProxy.getMyProfile();
	    mTrackingTool.startTracking(userStats, mLocationName, myProfile, mIsFreshUser);
	}
	
	@Override
	protected void onPostExecute(GirlUserStats userStats) {
		/*
		 * Ensure that the super props have been set since an error might have
		 * occurred in onProgressUpdate(). Also, we need to be sure
		 * tracking started if
		 * doInBackground() terminated before onProgressUpdate() was called
		 */
		if (!mTrackingTool.hasSuperPropsBeenSet()) {
			mTrackingTool.startTracking(userStats, mLocationName,
					mProfileProxy.getMyProfile(), mIsFreshUser);
		}
	}
}
