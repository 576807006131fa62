/*
 * Warms the content proxies after login or signup. onPreExecute marks tracking as started and
 * launches a stats task whose onPostExecute records reactivation or first-time events. The
 * background work waits for fresh users, then refreshes the views list, prefetches every hashtag
 * type and the first picture page, and pushes the current location. Each step catches and logs its
 * own exceptions, so one failure does not stop the others. For fresh users, a profile refresh is
 * posted to a handler.
 */
package com.obreren.android.dudes.ui.tasks;

import android.os.Handler;

import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.dudes.CurrentDudeUserPayload;
import com.obreren.android.api.model.dudes.DudeUserStats;
import com.obreren.android.api.model.dudes.HashtagsChoices;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.LuluLocationManager;
import com.obreren.android.client.content.AbstractLuluContentProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.HashtagsProxy;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.tracking.DudesTracking;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.Nonnull;

/**
 * Task in charge of {@link ContentProxy} components preloading.
 * This task provides a 2 seconds latency to make sure to have data source in
 * good consistency (server side) after sign-up. The delay will be
 * applied only in case it's a dude's first time.
 */
public class LuluDudePreloaderTask extends LuluAsyncTask<Void, Void> {

    private static final String TAG = LuluDudePreloaderTask.class.getSimpleName();

    /**
     * Delay in milliseconds before a fresh user's requests.
     */
    public static final long SERVER_DELAY_ON_UNLOCK = 2000L;

    @Nonnull
    private final LuluApplication mLuluApplication;
    @Nonnull
    private final ContentManagerInterface<ContentManager.Content> mContentManager;
    private final boolean mIsFreshUser;
    private final boolean mIsReactivation;
    private final LuluTrackingTool mTrackingTool;

    /**
     * A no-argument Handler binds to the looper of the thread that first loads this class; posted
     * runnables run on that thread.
     */
    private static final Handler PRELOADER_HANDLER = new Handler();

    public LuluDudePreloaderTask(boolean freshUser, boolean isReactivation) {
        super();
        mLuluApplication = LuluApplication.get();
        mContentManager = mLuluApplication.getContentManager();
        mIsFreshUser = freshUser;
        mTrackingTool = mLuluApplication.getLuluTrackingTool();
        mIsReactivation = isReactivation;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mTrackingTool.setHasStarted(true);
        // Loads the dude stats to start tracking
        new StartDudeTrackingTask(mIsFreshUser).luluExec(null);
    }

    @Override
    protected Void doInBackground(LuluActivity... params) {
        // Only fresh users wait; an interruption abandons all the preloading below.
        if (mIsFreshUser) {
            try {
                // FIXME find a better way to provide server consistency on
                // registration tasks chain.
                Thread.sleep(SERVER_DELAY_ON_UNLOCK);
            } catch (InterruptedException e) {
                LogUtils.logException(e);
                return null;
            }
        }
        final MyProfileProxy profileProxy = (MyProfileProxy) mContentManager
                .getContent(ContentManager.Content.MY_PROFILE);
        final HashtagsProxy hashTagsProxy = (HashtagsProxy) mContentManager
                .getContent(ContentManager.Content.HASHTAGS);

        // Preload the views list
        try {
            // Runs in try/finally so a fresh user's profile refresh is posted even if the views
            // request throws.
            profileProxy.getDudeViewsList(ContentProxy.ActionType.REFRESH);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            // The refresh task is started through the handler instead of from this background
            // thread, as AsyncTask-based tasks are launched from the main thread.
            if (mIsFreshUser) {
                // execute the task on UI thread by posting it
                PRELOADER_HANDLER.post(new Runnable() {

                    @Override
                    public void run() {
                        // refresh the current user data
                        new CurrentDudeUserLoaderTask(false)
                                .setAction(ContentProxy.ActionType.REFRESH)
                                .luluExec(null);
                    }
                });
            }
        }

        // Preload the hashtags
        for (HashtagsChoices.HashtagType hashtagType : HashtagsChoices.HashtagType.values()) {
            // Each type is fetched on its own, so one failure does not skip the others.
            try {
                hashTagsProxy.getHashtags(ContentProxy.ActionType.PRE_FETCH, hashtagType);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        // Preload the image list
        try {
            // First page only, with the same page size CurrentDudePicturesListLoaderTask uses.
            final PaginatedGetParameters par = new PaginatedGetParameters(
                    CurrentDudePicturesListLoaderTask.PER_PAGE, 1);
            profileProxy.getDudePicturesList(ContentProxy.ActionType.PRE_FETCH, par);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Update the current dude's location
        final LocationModel location = LuluLocationManager.get().getCurrentLocationModel();
        // The location update is skipped when the location manager has no current location.
        if (location != null) {
            final CurrentDudeUserPayload payload = new CurrentDudeUserPayload
                    .CurrentDudeUserPayloadBuilder()
                    .location(location)
                    .build();
            AbstractLuluContentProxy.updateCurrentDudeUser(payload);
        }

        return null;
    }

    /**
     * Wrapper to start tracking only when Dude stats (superProps) are available.
     */
    private class StartDudeTrackingTask extends DudeStatsLoaderTask {

        /**
         * Overriding onPostExecute replaces the parent's fallback startTracking call, so tracking
         * here depends on the onProgressUpdate call alone.
         */
        public StartDudeTrackingTask(boolean isFreshUser) {
            super(isFreshUser);
        }

        @Override
        protected void onPostExecute(DudeUserStats result) {
            // A reactivation and a first time can both be tracked in the same run.
            if (LuluDudePreloaderTask.this.mIsReactivation) {
                DudesTracking.trackGuyReactivation(LuluDudePreloaderTask.this.mTrackingTool);
            }
            // Refers to the flag inherited from DudeStatsLoaderTask, which was set from the same
            // constructor argument as the outer field.
            if (mIsFreshUser) {
                DudesTracking.trackGuyFirstTime(LuluDudePreloaderTask.this.mTrackingTool);
            }
        }

    }

}
