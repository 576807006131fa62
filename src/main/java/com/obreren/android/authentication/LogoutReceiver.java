package com.obreren.android.authentication;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Simple BroadcastReceived used to:
 *
 *  <li> listen to logout to be finished
 *  <li> finish the associated Activity (of course)
 *
 */
@NotThreadSafe
public class LogoutReceiver extends BroadcastReceiver {

    public final static String ACTION_LOGOUT_FINISH =
            "com.obreren.android.action.ACTION_LOGOUT_FINISH";

    /** Has to be accessed only from UI thread */
    private Activity mActivity;

    /**
     * Default Constructor
     * @param activity runs in the main thread
     */
    public LogoutReceiver(@Nonnull Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // mActivity is null after destroy, so broadcasts that arrive late are ignored instead of
        // finishing a dead activity.
        if (mActivity != null && intent != null
                && ACTION_LOGOUT_FINISH.equals(intent.getAction())) {

            LogUtils.log(Log.WARN, mActivity.getLocalClassName(),
                    "Finishing activity after logout");
            mActivity.finish();
        }
    }

    /**
     * Synchronous method (counterpart of the constructor) to be called when
     * the contained Activity is finished and has to be garbage collected
     */
    public void destroy() {
        // Dropping the reference lets the activity be collected even while the receiver object is
        // still held.
        mActivity = null;
    }
}
