/*
 * Routes broadcasts to cache maintenance. The two purge actions are forwarded unchanged to
 * DiskCachePurgeService, which does the disk work. A locale change clears every cache held by the
 * application's content manager and then prefetches the current profile again. The purge-old
 * action is also what the alarm set by DiskCachePurgeService delivers, so a delayed purge comes
 * back into the service through this receiver.
 */
package com.obreren.android.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.MyProfileProxy;

public class DeviceStorageEventsReceiver extends BroadcastReceiver {
    private static final String TAG = DeviceStorageEventsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        LogUtils.log(Log.INFO, TAG, "Received broadcast with action: " + action);

        // The intent targets the service explicitly and is started only in the two purge branches;
        // any other action leaves it unused.
        final Intent cachePurgeIntent = new Intent(context, DiskCachePurgeService.class);

        if (DiskCachePurgeService.ACTION_PURGE_ALL.equals(action)) {

            cachePurgeIntent.setAction(DiskCachePurgeService.ACTION_PURGE_ALL);
            context.startService(cachePurgeIntent);

        } else if (DiskCachePurgeService.ACTION_PURGE_OLD.equals(action)) {

            cachePurgeIntent.setAction(DiskCachePurgeService.ACTION_PURGE_OLD);
            context.startService(cachePurgeIntent);

        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {

            // The caches are cleared before the prefetch, so the profile request cannot be
            // answered from entries cached before the locale change.
            final ContentManagerInterface<ContentManager.Content> cm = LuluApplication.get().getContentManager();
            // The cast assumes the MY_PROFILE content is a MyProfileProxy; any other type would
            // throw ClassCastException here.
            cm.clearAllCaches();
            ((MyProfileProxy) cm.getContent(ContentManager.Content.MY_PROFILE)).prefetchCurrentProfile(true);
        }
    }
}
