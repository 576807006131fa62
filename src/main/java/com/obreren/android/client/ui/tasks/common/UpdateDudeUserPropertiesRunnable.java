package com.obreren.android.client.ui.tasks.common;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.dudes.CurrentDudeUserPayload;
import com.obreren.android.api.rest.dudes.CurrentDudeUserPutRequest;

import javax.annotation.Nonnull;

/**
 * Runnable that sends an update of the current dude user to the server
 * 
 */
public class UpdateDudeUserPropertiesRunnable implements Runnable {

    private final static String TAG = UpdateDudeUserPropertiesRunnable.class.getSimpleName();

    private final CurrentDudeUserPayload mPayload;

    /**
     * Sends an update request to the server
     * 
     * @param payload the request payload
     */
    public UpdateDudeUserPropertiesRunnable(@Nonnull final CurrentDudeUserPayload payload) {
        mPayload = payload;
    }

    @Override
    public void run() {
        try {
            // Every exception is caught and only logged, so run() never throws and a failed update
            // is invisible to the caller.
            executeUpdateUserProperties(mPayload);
        } catch (Exception e) {
            LogUtils.logException(TAG, "Failed updating current dude: " + mPayload, e);
        }
    }

    /**
     * Sends a PUT request to the server to update the current dude user
     * 
     * @param currentUserUpdate the request payload
     */
    public static void executeUpdateUserProperties(@Nonnull final CurrentDudeUserPayload currentUserUpdate)
            throws Exception {

        // This blocks until the request completes, and the server's response is discarded. Callers
        // that need to react to failure use this static method, which propagates exceptions,
        // rather than run().
        CurrentDudeUserPutRequest request = new CurrentDudeUserPutRequest(currentUserUpdate, null);
        LuluApplication.get().getRequestHandler().execRequest(request);
    }

}
