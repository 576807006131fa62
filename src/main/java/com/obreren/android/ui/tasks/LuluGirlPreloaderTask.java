package com.obreren.android.ui.tasks;

import android.os.Handler;
import android.util.Log;

import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.IntroPreferenceManager;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.user.CurrentGirlUser;
import com.obreren.android.api.model.user.GirlUserStats;
import com.obreren.android.api.model.wikidate.CardSorting;
import com.obreren.android.api.model.wikidate.GuysList;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.params.GuysListParams;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.tracking.WikidateTracking;

import java.util.concurrent.CountDownLatch;

/**
 * {@link LuluAsyncTask} used in the preloader.
 * 
 */
public class LuluGirlPreloaderTask extends LuluAsyncTask<Void, Void> {
	/**
	 * Fresh users sleep this many milliseconds, 2500, before the fetches start.
	 */
	public static final long SERVER_DELAY_ON_UNLOCK = 2500L;

	private static final String TAG = LuluGirlPreloaderTask.class
			.getSimpleName();


	/**
	 * The handler is created when the class is first loaded, so it binds to that thread's Looper.
	 * That thread must have one, and posted runnables run on it.
	 */
	private static final Handler PRELOADER_HANDLER = new Handler();

	private final boolean mIsFreshUser;
	private final LuluApplication mLuluApplication;
	private final ContentManagerInterface<ContentManager.Content> mContentManager;

	/*
	 * Released once the guys list fetch has finished: for fresh users the
	 * stats task waits for it before completing.
	 */
	private final CountDownLatch mTrackingLatch;

	/**
	 * Nested task which takes care of fetching the stats and starting the
	 * tracking.
	 */
	private StartupStatsLoaderTask mStatsLoaderTask;

	/*
	 * Written from the UI thread and read from the background thread.
	 */
	private volatile String mUserCollegeId;

	public LuluGirlPreloaderTask(boolean isFreshUser) {
		super();
		mLuluApplication = LuluApplication.get();
		mContentManager = mLuluApplication.getContentManager();
		mIsFreshUser = isFreshUser;
		// The count is one, released exactly once from the finally block in doInBackground.
		mTrackingLatch = new CountDownLatch(1);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LogUtils.log(Log.DEBUG, TAG, "Preloading stats");
		mLuluApplication.getLuluTrackingTool().setHasStarted(true);
		// launch the nested task for the stats.
		mStatsLoaderTask = new StartupStatsLoaderTask(mIsFreshUser);
		// The stats task is started before this task's own background work. For fresh users it
		// then blocks on mTrackingLatch until the guys list fetch is done.
		mStatsLoaderTask.luluExec(null);

		// Non-fresh users keep mUserCollegeId null, so the college prefetch is skipped and the
		// first-time dashboard flag is not set.
		if (!mIsFreshUser) {
			// nothing to preload so finish the fetching
			return;
		}

		MyProfileProxy myProfileProxy = (MyProfileProxy) mContentManager
				.getContent(ContentManager.Content.MY_PROFILE);
		// This assumes the cached profile is present and is a CurrentGirlUser.
		CurrentGirlUser currentUserProfile = (CurrentGirlUser) 
				myProfileProxy.getMyProfile();

		new IntroPreferenceManager(mLuluApplication)
				.setShowFirstTimeDashboard(true);
		String[] userSchools = currentUserProfile.getSchools();
		if (userSchools != null && userSchools.length > 0) {
			// The last school in the array is taken as the college.
			mUserCollegeId = userSchools[userSchools.length - 1];
		}

	}

	/**
	 * Fetch for the clientConfig, The First Time Dashboard Wikidate list. If is
	 * the first time that the user uses the app it will also launch the flow
	 * for updating the {@link CurrentGirlUser}.
	 */
	@Override
	protected Void doInBackground(LuluActivity... params) {
		boolean shouldLaunchFetchTask = false;

		// creates an intentional delay
		if (mIsFreshUser) {
			try {
				// Only fresh users wait here. An interruption is logged and the fetches go ahead.
				Thread.sleep(SERVER_DELAY_ON_UNLOCK);
			} catch (InterruptedException e) {
				LogUtils.logException(e);
			}
		}

		// ------- FETCH CLIENT CONFIG -------
		ClientConfigProxy clientConfigProxy = (ClientConfigProxy) mContentManager
				.getContent(ContentManager.Content.CONFIG);
		clientConfigProxy.prefetchClientConfig(ContentProxy.ActionType.REFRESH);

		// ------- FETCH WIKIDATE LIST -------
		GuysProxy guys = (GuysProxy) mContentManager
				.getContent(ContentManager.Content.GUYS);

		// The latch is released in finally, so a failed or throwing fetch still lets the stats
		// task finish.
		try {
			final GuysListParams guysDistanceParams = new GuysListParams(1,
					20, CardSorting.DISTANCE_CLOSE);

			final GuysList guysList = guys.getGuysList(ContentProxy.ActionType.REFRESH,
					guysDistanceParams);

			// Non-fresh users also reach this fetch but never launch the profile refresh.
			if (guysList != null && mIsFreshUser) {
				shouldLaunchFetchTask = true;
			}

		} catch (FailedLuluRequestException e) {
			LogUtils.logException(e);
		} finally {
			// let the stats task waiting for the tracking go on
			mTrackingLatch.countDown();

			if (shouldLaunchFetchTask && mIsFreshUser) {
				// This is posted so the refresh task is started on the handler's thread, not on
				// this background thread.
				PRELOADER_HANDLER.post(new Runnable() {

					@Override
					public void run() {
						new CurrentGirlUserLoaderTask()
								.setAction(ContentProxy.ActionType.REFRESH).luluExec(
										null);
					}
				});

			}
		}

		// ------- FETCH FRIENDS WIKIDATE LIST -------
		GuysListParams guysFriendsParams = new GuysListParams(1,
				20, CardSorting.FRIENDS);
		// The friends and college prefetches run after the latch is released, so the stats task
		// does not wait on them.
		guys.prefetchGuysList(guysFriendsParams, true);

		// ------- FETCH COLLEGE WIKIDATE LIST -------
		if (mUserCollegeId != null) {

			GuysListParams guysCollegeParams = new GuysListParams(1,
					20, CardSorting.COLLEGE, mUserCollegeId);
			guys.prefetchGuysList(guysCollegeParams, true);
		}

		return null;
	}

	/**
	 * This is used just as a delegate for updating the stats for the given user
	 * in the background thread. Launched from
	 * {@link LuluGirlPreloaderTask#onPreExecute()}
	 * 
	 */
	private class StartupStatsLoaderTask extends GirlsStatsLoaderTask {

		public StartupStatsLoaderTask(boolean isFreshUser) {
			super(isFreshUser);
		}

		@Override
		protected GirlUserStats doInBackground(LuluActivity... params) {
			if (mIsFreshUser) {
				try {
					// Fresh users delay the stats request by 250 ms.
					Thread.sleep(250L);
				} catch (InterruptedException e) {
					LogUtils.logException(e);
				}
			}
			final GirlUserStats userStats = super.doInBackground(params);

			if (mIsFreshUser) {
				// wait until the guys list fetch has finished
				try {
					// The latch is released by the outer task's finally block. An interruption is
					// logged and the stats are returned anyway.
					mTrackingLatch.await();
				} catch (InterruptedException e) {
					LogUtils.logException(e);
				}
			}

			return userStats;
		}

		@Override
		protected void onPostExecute(GirlUserStats userStats) {
			super.onPostExecute(userStats);
			// super.onPostExecute runs first so tracking has started before the first-time
			// dashboard event. That event is sent only for fresh users with stats.
			if (userStats != null && mIsFreshUser) {
				WikidateTracking
						.trackFirstTimeDashboard(mLuluApplication
								.getLuluTrackingTool());
			}
		}
	}

}
