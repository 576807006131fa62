/*
 * Performs disk cache purges on the IntentService worker thread, one intent at a time. Each
 * request first cancels any pending delayed-purge alarm. If the app is in the foreground and the
 * request is delayable, which is the default, it sets the alarm for 15 minutes later instead of
 * purging. That alarm broadcasts ACTION_PURGE_OLD to DeviceStorageEventsReceiver, which starts
 * this service again. Otherwise the content manager clears all disk caches or only evicts old
 * entries, depending on the action.
 */
package com.obreren.android.cache;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;

public class DiskCachePurgeService extends IntentService {
    public static final String ACTION_PURGE_ALL = "com.obreren.android.action.disk_cache.PURGE_ALL";
    public static final String ACTION_PURGE_OLD = "com.obreren.android.action.disk_cache.PURGE_OLD";

    public static final String EXTRA_IS_DELAYABLE = "com.obreren.android.disk_cache.is_delayable";

    private static final String TAG = DiskCachePurgeService.class.getSimpleName();

    /**
     * Built once at class load, which requires LuluApplication.get() to return the application by
     * then. The alarm always carries ACTION_PURGE_OLD, so a delayed purge-all comes back as a
     * purge-old.
     */
    private static final Intent ALARM_INTENT;
    static {
        final LuluApplication context = LuluApplication.get();
        ALARM_INTENT = new Intent(context, DeviceStorageEventsReceiver.class);
        ALARM_INTENT.setAction(ACTION_PURGE_OLD);
    }

    public DiskCachePurgeService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        final boolean isDelayable = intent
                .getBooleanExtra(EXTRA_IS_DELAYABLE, true);
        final ContentManagerInterface<?> contentManager = LuluApplication.get().getContentManager();

        LogUtils.log(Log.WARN, TAG, "onHandleIntent(), action: " + action);

        final AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        final PendingIntent alarmIntent = getAlarmPendingIntent();

        // Cancelling first keeps at most one delayed purge pending: each request either re-arms
        // the alarm or runs now and drops it.
        alarms.cancel(alarmIntent);

        if (LuluApplication.get().isApplicationOnForeground() && isDelayable) {
            LogUtils.log(Log.INFO, TAG, "Delaying purge service action");
            // RTC does not wake the device; the alarm fires 15 minutes (900,000 ms) from now, or
            // at the next wake after that.
            alarms.set(AlarmManager.RTC, System.currentTimeMillis()
                    + DateUtils.MINUTE_IN_MILLIS * 15, alarmIntent);
        } else {
            LogUtils.log(Log.INFO, TAG, "Executing purge service action...");

            // An unrecognised action matches neither branch, so nothing is purged, but the alarm
            // has still been cancelled.
            if (ACTION_PURGE_ALL.equals(action)) {
                contentManager.clearDiskCaches(DiskCache.DiskCacheClearMode.ALL);
            } else if (ACTION_PURGE_OLD.equals(action)) {
                contentManager.clearDiskCaches(DiskCache.DiskCacheClearMode.EVICT_OLD);
            }

            LogUtils.log(Log.INFO, TAG, "Purge service action completed");
        }

    }

    public static PendingIntent getAlarmPendingIntent() {
        final LuluApplication context = LuluApplication.get();
        // The same intent, request code 0 and flags 0 produce a matching PendingIntent on every
        // call, which is what lets cancel() remove the alarm set by an earlier call.
        return PendingIntent.getBroadcast(context, 0, ALARM_INTENT, 0);
    }

}
