/*
 * Turns the system low-storage broadcast into at most one old-entry purge per six hours. The time
 * of the last purge it triggered is kept in shared preferences, so the limit also holds across
 * process restarts. The purge is marked not delayable, so DiskCachePurgeService runs it even while
 * the app is in the foreground.
 */
package com.obreren.android.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluPreferences;

public class DeviceStorageLowReceiver extends BroadcastReceiver {
    private static final String TAG = DeviceStorageLowReceiver.class.getSimpleName();

    private static final String PREFS_LAST_STORAGE_LOW = "lulu_last_storage_low_broadcast";
    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, which fits in int arithmetic before widening to long.
     */
    private static final long LOW_STORAGE_PURGE_INTERVAL = 6 * 60 * 60 * 1000; // 6 hours

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        LogUtils.log(Log.INFO, TAG, "Received broadcast with action: " + action);

        final Intent cachePurgeIntent = new Intent(context, DiskCachePurgeService.class);

        if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
            final long now = System.currentTimeMillis();

            final SharedPreferences prefs = LuluPreferences.get();
            // The default of 0 lets the first broadcast ever pass the check, since now minus 0 is
            // far above six hours.
            final long lastLowStoragePurge = prefs.getLong(PREFS_LAST_STORAGE_LOW, 0);

            if ((now - lastLowStoragePurge) > LOW_STORAGE_PURGE_INTERVAL) {
                // The time is stored before the service starts. Example: after a purge at time t,
                // a broadcast at t + 4 h is ignored and one at t + 6 h + 1 ms purges again. If the
                // clock moves backwards, the difference is negative and purges stay skipped.
                prefs.edit().putLong(PREFS_LAST_STORAGE_LOW, now).apply();

                cachePurgeIntent.setAction(DiskCachePurgeService.ACTION_PURGE_OLD);
                cachePurgeIntent.putExtra(DiskCachePurgeService.EXTRA_IS_DELAYABLE, false);

                context.startService(cachePurgeIntent);
            }
        }
    }
}
