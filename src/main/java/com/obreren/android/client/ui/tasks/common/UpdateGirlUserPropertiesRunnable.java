package com.obreren.android.client.ui.tasks.common;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.user.CurrentGirlUserUpdate;
import com.obreren.android.api.rest.girls.CurrentGirlUserPutRequest;

import javax.annotation.Nonnull;

/**
 * Runnable that sends an update of the current girl user to the server
 * 
 */
public class UpdateGirlUserPropertiesRunnable implements Runnable {

    private final static String TAG = UpdateGirlUserPropertiesRunnable.class.getSimpleName();

    private final CurrentGirlUserUpdate mUserUpdate;

    /**
     * Sends an update request to the server
     * 
     * @param update the request payload
     */
    public UpdateGirlUserPropertiesRunnable(@Nonnull final CurrentGirlUserUpdate update) {
        mUserUpdate = update;
    }

    @Override
    public void run() {
        try {
            // Every exception is caught and only logged, so run() never throws and the caller
            // never learns of a failed update.
            executeUpdateUserProperties(mUserUpdate);
        } catch (Exception e) {
            LogUtils.logException(TAG, "Failed updating current dude: " + mUserUpdate, e);
        }
    }

    /**
     * Sends a PUT request to the server to update the current girl user
     * 
     * @param update the request payload
     */
    public static void executeUpdateUserProperties(@Nonnull final CurrentGirlUserUpdate update) throws Exception {
        // This blocks until the request completes, and the response is ignored. Use this method
        // directly when a failure must reach the caller.
        final CurrentGirlUserPutRequest request = new CurrentGirlUserPutRequest(update);
        LuluApplication.get().getRequestHandler().execRequest(request);
    }

}
